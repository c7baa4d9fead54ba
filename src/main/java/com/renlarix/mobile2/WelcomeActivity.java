/*
 * Shows a splash screen with the app version and a fading-in image for three seconds, then
 * finishes. It opens MainActivity if a "first" preference has been stored, or FirstComing if not.
 * A pooled background task sleeps 3000 ms, sets all_time to 0 and messages the main-thread
 * handler; the handler acts on all_time rather than on the message code. onDestroy cancels both
 * the pending message and the task.
 */
package com.renlarix.mobile2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarix.mobile2.app.MyApplication;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.Version;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WelcomeActivity extends AppCompatActivity {
    private ImageView velCome_image;
    private TextView velCome_version;
    /**
     * Only the value 0, set by the delay task, makes the handler switch screens.
     */
    private int all_time = 3;
    private ExecutorService threadPool;
    private String firstComing = "";
    private AlphaAnimation alpha;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (all_time) {
                case 0:
                    // An empty string, the default when the preference is absent, routes to
                    // FirstComing.
                    if (firstComing != null && firstComing.length() != 0) {//之后进入
                        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {//第一次安装进入手机
                        Intent intent = new Intent(WelcomeActivity.this, FirstComing.class);
                        startActivity(intent);
                    }
                    WelcomeActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiddenTopBar.hidden(this);
        setContentView(R.layout.activity_welcome);
        if (MyApplication.checkActivity(this)) {
            MyApplication.setActivity(this);

        }
        SharedPreferences sharedPreferences = getSharedPreferences("isFirst", MODE_PRIVATE);
        firstComing = sharedPreferences.getString("first", "");
        /**
         *保存版本号
         */
        float version = Math.round(10016d) / 1000f;
        Version.saveLocalVersion(this, version);

        velCome_version = (TextView) findViewById(R.id.velCome_version);
        float version_temp = Version.getLocalVersion(this);
        // A five-character version gets a trailing zero through string concatenation: 10.01 shows
        // as "V 10.010", while 10.016 shows unchanged.
        if (("" + version_temp).length() == 5) {
            velCome_version.setText("V " + version_temp + 0);
        } else {
            velCome_version.setText("V " + version_temp);
        }
        threadPool = Executors.newCachedThreadPool();
        velCome_image = (ImageView) findViewById(R.id.velCome_image);
        alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(2500);
        velCome_image.setAnimation(alpha);
        alpha.setFillAfter(false);
        startThread();
    }

    private void startThread() {
        threadPool(1);
    }

    /**
     * Runs the task for the given index on the pool; only index 1, the three-second delay, does
     * anything.
     */
    public void threadPool(final int index) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                switch (index) {
                    case 1:
                        try {
                            // all_time is set before the message is sent, so the handler sees 0
                            // when it runs. An interrupt from shutdownNow skips both.
                            Thread.sleep(3000);
                            all_time = 0;
                            handler.sendEmptyMessage(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending switch message and interrupts the delay thread, so no screen opens after
        // this one is gone.
        handler.removeCallbacksAndMessages(null);
        threadPool.shutdownNow();
    }
}
