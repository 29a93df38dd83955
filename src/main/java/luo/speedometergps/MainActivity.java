package luo.speedometergps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import luo.speedometergpspro.huawei.R;

/**
 * The main window: the live dashboard.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
