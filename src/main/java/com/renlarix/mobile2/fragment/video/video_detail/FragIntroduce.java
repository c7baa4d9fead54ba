/*
 * Displays a video's name, author, add time and synopsis, taken from a four-item string list
 * passed to getVideoDetail. getVideoDetail stores the items in fields and, the first time it runs,
 * keeps a copy in the fragment arguments. onCreateView falls back to those arguments when the
 * fields are empty, as after the system recreates the fragment, and initView then writes the
 * fields into the text views.
 */
package com.renlarix.mobile2.fragment.video.video_detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlarix.mobile2.R;
import com.renlarix.mobile2.face.VideoFragFace;
import com.renlarix.mobile2.utils.ModifyTime;

import java.util.ArrayList;
import java.util.List;

public class FragIntroduce extends Fragment implements VideoFragFace {

    private View view;
    private TextView frag_id_vname, frag_id_vauthor, frag_id_vaddtime, frag_id_vsynopsis_title, frag_id_vsynopsis;
    private String vname;
    private String vauthor;
    private String vaddtime;
    private String vsynopsis;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_frag_introduce, container, false);
        // vaddtime stays null until getVideoDetail runs, so null here means the fields must be
        // rebuilt from the saved arguments.
        if (vaddtime == null) getVideoDetail(getArguments().getStringArrayList("detail"));
        initView();
        return view;
    }

    /**
     * Reads the fields that getVideoDetail sets, so that call must come before onCreateView. A
     * fragment the system recreates takes them from its arguments, which keep the first call's list.
     * vaddtime must parse as a long, or Long.parseLong throws NumberFormatException.
     */
    private void initView() {
        frag_id_vname=(TextView)view.findViewById(R.id.frag_id_vname);
        frag_id_vauthor=(TextView)view.findViewById(R.id.frag_id_vauthor);
        frag_id_vaddtime=(TextView)view.findViewById(R.id.frag_id_vaddtime);
        frag_id_vsynopsis_title=(TextView)view.findViewById(R.id.frag_id_vsynopsis_title);
        frag_id_vsynopsis=(TextView)view.findViewById(R.id.frag_id_vsynopsis);
        frag_id_vname.setText(vname);
        frag_id_vauthor.setText("作 者："+vauthor);
        frag_id_vaddtime.setText("时 间："+ ModifyTime.getDateToString(Long.parseLong(vaddtime)));
        frag_id_vsynopsis_title.setText("视频简介:");
        frag_id_vsynopsis.setText(vsynopsis);
    }

    @Override
    public void getVideoDetail(List<String> list) {
        //视频名字
        vname=list.get(0);
        vauthor=list.get(1);
        vaddtime=list.get(2);
        vsynopsis=list.get(3);
        // Only the first call saves arguments, so a later call updates the fields but not the
        // saved copy.
        if (getArguments() == null) {
            Bundle args = new Bundle();
            args.putStringArrayList("detail", new ArrayList<>(list));
            setArguments(args);
        }
    }
}
