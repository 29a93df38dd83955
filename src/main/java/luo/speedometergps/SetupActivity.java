/*
 * Places a SetupFragment in the host layout on first creation only; after recreation the fragment
 * manager restores it and the fragment field stays null.
 */
package luo.speedometergps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import luo.speedometergps.fragment.SetupFragment;
import luo.speedometergpspro.huawei.R;

/**
 * Hosts the setup screen.
 */
public class SetupActivity extends AppCompatActivity {
    public SetupFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            fragment = new SetupFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_host, fragment).commitNow();
        }
    }
}
