/*
 * Builds a three-row list of translated labels and maps each tapped row to an activity class by
 * its item id, starting that screen with the context the host tab activity supplies. Rows and
 * classes are kept in the same order.
 */
package com.sytalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The Gen settings tab: a fixed list whose rows open the profile, layout and language screens.
 */
public class SettingFragment_v2 extends Fragment {

    private ListView Setlist;
    private ArrayAdapter adapter;
    private Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("=====>", "SettingFragment_v2 onAttach");
        // The host must be MainTabActivity; the context from its getContextAct starts the setting
        // screens.
        mContext = ((MainTabActivity) activity).getContextAct();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_v2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Setlist = (ListView) getView().findViewById(R.id.setlist_v2);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_textview);
        // The item id is the position, so the order of these adds picks the screen each row opens.
        adapter.add(getString(R.string.personal_center));
        adapter.add(getString(R.string.layout_settings));
        adapter.add(getString(R.string.Languages));
        Setlist.setAdapter(adapter);
        Setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexed by item id, which ArrayAdapter gives as the position: tapping the third
                // row (id 2) opens Setting_lan.
                Class<?>[] screens = {Setting_personal.class, Setting_layout.class, Setting_lan.class};
                Intent i = new Intent();
                i.setClass(mContext, screens[(int) id]);
                startActivity(i);
            }
        });
    }
}
