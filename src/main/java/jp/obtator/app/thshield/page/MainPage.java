/*
 * A screen with two toggles: one turns the shield service on or off by sending start or stop
 * actions to ControlActivity, and the other saves the eco-shield preference. onResume sets both
 * toggles from whether ShieldService is running and from the stored preference, and only then
 * attaches this fragment as their listener. onPause detaches it again. The eco toggle stays
 * disabled while the shield runs, so the mode can only be changed while the service is stopped.
 */
package jp.obtator.app.thshield.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import jp.obtator.app.thshield.ControlActivity;
import jp.obtator.app.thshield.R;
import jp.obtator.app.thshield.ShieldService;
import jp.obtator.app.thshield.pref.PrefSystem;
import jp.obtator.lib.util.S;
import jp.obtator.lib.util.V;

/**
 * MainPage
 * <p/>
 */
public class MainPage extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private PrefSystem prefSystem;

    private ToggleButton switchShield;
    private ToggleButton switchEco;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment from the application context; read in onResume and written when
        // the eco toggle changes.
        prefSystem = new PrefSystem(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_main, container, false);

        switchShield = V.find(root, R.id.switch_shield);
        switchEco = V.find(root, R.id.switch_eco);

        return root;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        switch (v.getId()) {
            case R.id.switch_shield:
                if (isChecked) {
                    // Only a real change starts anything: turning the toggle on while the service
                    // already runs just relocks the eco toggle below.
                    if (!isRunningShield()) {
                        startShield();
                        V.msg(getActivity(), R.string.page_main_toast_start_shield);
                        // After a successful start request the hosting activity closes, so the
                        // toast is the user's only feedback.
                        getActivity().finish();
                    }
                    // Reached on every "on" event, whether or not a start was sent, so the eco
                    // mode can't change under a running shield.
                    switchEco.setEnabled(false);
                } else {
                    if (isRunningShield()) {
                        stopShield();
                    }
                    switchEco.setEnabled(true);
                }
                break;
            case R.id.switch_eco:
                prefSystem.ecoShieldMode.put(isChecked);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //setup switch
        switchShield.setChecked(isRunningShield());
        // The eco state comes from the stored preference, not from the widget's saved state, so it
        // matches whatever was last written through ecoShieldMode.
        switchEco.setChecked(prefSystem.ecoShieldMode.get());
        //enabled
        switchEco.setEnabled(!isRunningShield());

        // Listeners are attached after the setChecked calls above, so restoring the toggles
        // doesn't fire onCheckedChanged and send spurious start or stop requests.
        switchShield.setOnCheckedChangeListener(this);
        switchEco.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching here keeps state restored by the next onResume from reaching onCheckedChanged.
        switchShield.setOnCheckedChangeListener(null);
        switchEco.setOnCheckedChangeListener(null);
    }


    /**
     * 防御壁が起動しているか調べる
     *
     * @return
     */
    public boolean isRunningShield() {
        // Answers from the service's actual running state as reported by S, so no flag of its own
        // is kept.
        return S.isRunningService(getActivity(), ShieldService.class);
    }


    /**
     * start防御シールド
     */
    public void startShield() {
        // The service is not started from here; ControlActivity gets the start action and runs in
        // a new task, since the application context is used to build the intent.
        getActivity().startActivity(
            new Intent(getActivity().getApplicationContext(), ControlActivity.class)
                .setAction("jp.obtator.app.thshield.action_start")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 防御シールドstop
     */
    public void stopShield() {
        getActivity().startActivity(
            new Intent(getActivity().getApplicationContext(), ControlActivity.class)
                .setAction("jp.obtator.app.thshield.action_stop")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
