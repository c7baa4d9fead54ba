/*
 * Shows the user's profile header and four menu rows, and opens the screens behind them.
 * onCreateView creates the reusable Intents, looks up and wires the views, reads avatar, name and
 * signature from the phoneNumber_info preferences, then shows them, so the preference read has to
 * precede setData. Clicks start one of several activities, two of them for a result.
 * onActivityResult then either broadcasts back.login, reloads the header from preferences or
 * copies a returned signature into the view. Both Intents are created once per view and reused for
 * every launch and broadcast.
 */
package com.renlarix.mobile2.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlarix.mobile2.AboutActivity;
import com.renlarix.mobile2.ChangeInfoDetailActivity;
import com.renlarix.mobile2.ChangeUserInfoActivity;
import com.renlarix.mobile2.HelpCenterActivity;
import com.renlarix.mobile2.PopularExerciseActivity;
import com.renlarix.mobile2.R;
import com.renlarix.mobile2.UserAdviceActivity;
import com.renlarix.mobile2.config.Constant;
import com.renlarix.mobile2.single.MyTypeFace;

public class Person_user extends Fragment implements View.OnClickListener {

    private View view;
    private RelativeLayout person_user_top, rela1, rela2, rela3, rela4;
    private TextView person_user_set, person_user_paint, person_user_artSee, person_user_introduce;
    private ImageView user_header_icon;
    private TextView user_icon1, user_icon2, user_icon3, user_icon4;
    private TextView user_forward1, user_forward2, user_forward3, user_forward4;
    private TextView user_text1, user_text2, user_text3, user_text4;
    /**
     * Request code for ChangeUserInfoActivity; it differs from CHANGE_AUTOGRAPH_TV so the two
     * editors' results are told apart in onActivityResult.
     */
    private int backLogin = 517;
    private SharedPreferences share;
    private String userheadimg, user_name, introduce;
    /**
     * startIntent is reused for each launch with only its target class changed; broadIntent is
     * reused for the back.login broadcast.
     */
    private Intent startIntent, broadIntent;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_person_user, container, false);
        dealIntent();
        initView();
        dealSharePreference();
        setData();
        return view;
    }

    private void dealSharePreference() {
        // Mode 0 is private access; missing keys read as empty strings, so later checks treat
        // unset and empty alike.
        share = getActivity().getSharedPreferences("phoneNumber_info", 0);
        userheadimg = share.getString("userheadimg", "");
        user_name = share.getString("username", "");
        introduce = share.getString("usersign", "");
    }

    private void setData() {
        // When the load fails, user_default is shown instead; the image is requested at 140 by 140
        // and fitted inside the view.
        Glide.with(this).load(userheadimg).error(R.mipmap.user_default).override(140, 140).fitCenter().into(user_header_icon);

        // Only non-empty values overwrite the text, so the layout's own text remains when nothing
        // is stored.
        if (introduce != null && introduce.length() > 0) {
            person_user_introduce.setText(introduce);
        }

        if (user_name != null && user_name.length() > 0) {
            person_user_artSee.setText(user_name);
        }
    }

    private void dealIntent() {
        startIntent = new Intent();
        broadIntent = new Intent();
    }

    private void initView() {
        person_user_top = (RelativeLayout) view.findViewById(R.id.person_user_top);
        person_user_set = (TextView) view.findViewById(R.id.person_user_set);
        person_user_paint = (TextView) view.findViewById(R.id.person_user_paint);
        user_header_icon = (ImageView) view.findViewById(R.id.user_header_icon);
        person_user_artSee = (TextView) view.findViewById(R.id.person_user_artSee);
        person_user_introduce = (TextView) view.findViewById(R.id.person_user_introduce);
        // Needs person_user_top to be found first, since it replaces that view's layout params.
        adaptationScreen();
        rela1 = (RelativeLayout) view.findViewById(R.id.user_rela1);
        rela2 = (RelativeLayout) view.findViewById(R.id.user_rela2);
        rela3 = (RelativeLayout) view.findViewById(R.id.user_rela3);
        rela4 = (RelativeLayout) view.findViewById(R.id.user_rela4);
        user_icon1 = (TextView) view.findViewById(R.id.user_icon1);
        user_icon2 = (TextView) view.findViewById(R.id.user_icon2);
        user_icon3 = (TextView) view.findViewById(R.id.user_icon3);
        user_icon4 = (TextView) view.findViewById(R.id.user_icon4);
        user_forward1 = (TextView) view.findViewById(R.id.user_forward1);
        user_forward2 = (TextView) view.findViewById(R.id.user_forward2);
        user_forward3 = (TextView) view.findViewById(R.id.user_forward3);
        user_forward4 = (TextView) view.findViewById(R.id.user_forward4);
        user_text1 = (TextView) view.findViewById(R.id.user_text1);
        user_text2 = (TextView) view.findViewById(R.id.user_text2);
        user_text3 = (TextView) view.findViewById(R.id.user_text3);
        user_text4 = (TextView) view.findViewById(R.id.user_text4);
        // Each row and its label get the same action in onClick, since a clickable label takes the
        // touch itself instead of passing it to its row.
        user_text1.setOnClickListener(this);
        user_text2.setOnClickListener(this);
        user_text3.setOnClickListener(this);
        user_text4.setOnClickListener(this);

        // The icon font makes these TextViews draw glyphs rather than plain letters.
        person_user_set.setTypeface(MyTypeFace.getIconfont(getActivity()));
        person_user_paint.setTypeface(MyTypeFace.getIconfont(getActivity()));
        user_icon1.setTypeface(MyTypeFace.getIconfont(getActivity()));
        user_icon2.setTypeface(MyTypeFace.getIconfont(getActivity()));
        user_icon3.setTypeface(MyTypeFace.getIconfont(getActivity()));
        user_icon4.setTypeface(MyTypeFace.getIconfont(getActivity()));
        user_forward1.setTypeface(MyTypeFace.getIconfont(getActivity()));
        user_forward2.setTypeface(MyTypeFace.getIconfont(getActivity()));
        user_forward3.setTypeface(MyTypeFace.getIconfont(getActivity()));
        user_forward4.setTypeface(MyTypeFace.getIconfont(getActivity()));

        person_user_set.setOnClickListener(this);
        user_header_icon.setOnClickListener(this);
        person_user_paint.setOnClickListener(this);
        rela1.setOnClickListener(this);
        rela2.setOnClickListener(this);
        rela3.setOnClickListener(this);
        rela4.setOnClickListener(this);
    }

    private void adaptationScreen() {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Sets a 16:9 header from the screen width using integer division, e.g. width 1080 gives
        // 1080 * 9 / 16 = 607 pixels.
        params.height = width * 9 / 16;
        // These params assume the header's parent is a LinearLayout and make the header match the
        // parent's width.
        person_user_top.setLayoutParams(params);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.person_user_set:
                changeInfo();
                break;
            case R.id.user_header_icon:
                changeInfo();
                break;
            case R.id.person_user_paint:
                startIntent.setClass(getActivity(), ChangeInfoDetailActivity.class);
                // Sends the signature currently shown plus tag 4 to the editor. Because
                // startIntent is reused, these extras also remain on it for later launches from
                // this fragment.
                startIntent.putExtra("data", person_user_introduce.getText().toString());
                startIntent.putExtra("tag", "4");
                // The result comes back to onActivityResult under CHANGE_AUTOGRAPH_TV and is read
                // only when the result code is CHANGE_BACK_INTENT.
                startActivityForResult(startIntent, Constant.CHANGE_AUTOGRAPH_TV);
                break;
            case R.id.user_rela3:
                hotParty();
                break;
            case R.id.user_text3:
                hotParty();
                break;
            case R.id.user_rela1:
                userAdvice();
                break;
            case R.id.user_text1:
                userAdvice();
                break;
            case R.id.user_rela2:
                aboutUs();
                break;
            case R.id.user_text2:
                aboutUs();
                break;
            case R.id.user_rela4:
                helpCenter();
                break;
            case R.id.user_text4:
                helpCenter();
                break;
            default:
                break;
        }
    }

    private void userAdvice() {
        startIntent.setClass(getActivity(), UserAdviceActivity.class);
        startActivity(startIntent);
    }

    private void aboutUs() {
        startIntent.setClass(getActivity(), AboutActivity.class);
        startActivity(startIntent);
    }

    private void hotParty() {
        startIntent.setClass(getActivity(), PopularExerciseActivity.class);
        startActivity(startIntent);
    }

    private void helpCenter() {
        startIntent.setClass(getActivity(), HelpCenterActivity.class);
        startActivity(startIntent);
    }

    /**
     * Both the settings icon and the avatar open this editor; its result is handled under
     * backLogin.
     */
    private void changeInfo() {
        startIntent.setClass(getActivity(), ChangeUserInfoActivity.class);
        startActivityForResult(startIntent, backLogin);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests and results are matched as pairs, so a result from one screen cannot trigger
        // another branch; any receiver registered for back.login gets this broadcast.
        if (requestCode == backLogin && resultCode == Constant.BACK_LOGIN) {
            broadIntent.setAction("back.login");
            getActivity().sendBroadcast(broadIntent);
        }
        if (requestCode == backLogin && resultCode == Constant.SAVE_INFO) {
            refreshHeadAndAutograph(data);
        }
        if (requestCode == Constant.CHANGE_AUTOGRAPH_TV && resultCode == Constant.CHANGE_BACK_INTENT) {
            // Shows the edited signature from the back extra of the returned Intent.
            person_user_introduce.setText(data.getStringExtra("back"));

        }
    }

    /**
     * Ignores data and re-reads the shared preferences, so it shows new values only if the editing
     * screen saved them to phoneNumber_info before returning SAVE_INFO.
     */
    private void refreshHeadAndAutograph(Intent data) {
        // Uses the activity for Glide here, whereas setData uses the fragment, so this load
        // follows the activity's lifecycle.
        Glide.with(getActivity()).load(share.getString("userheadimg", "")).error(R.mipmap.user_default).override(140, 140).fitCenter().into(user_header_icon);
        person_user_introduce.setText(share.getString("usersign", ""));
        person_user_artSee.setText(share.getString("username", ""));
    }
}
