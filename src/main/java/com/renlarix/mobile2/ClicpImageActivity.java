/*
 * Loads the image file named by the intent's "header_filePath" extra, shrinks it, and shows it in
 * a ClipImageLayout so the user can frame it. onCreate reads the path before decoding, because
 * getBitmap needs it. Tapping drawing_right clips the framed area, scales it down, saves it, and
 * hands a fixed header.png path to HttpUtils.upLoadHeadFile. It then sets result code 555 and
 * finishes. The four bitmap fields hold the stages of this pipeline, and each exit releases
 * whichever of them are still alive through recycleALLBitmap.
 */
package com.renlarix.mobile2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlarix.mobile2.app.MyApplication;
import com.renlarix.mobile2.bean.WebBean;
import com.renlarix.mobile2.single.MyTypeFace;
import com.renlarix.mobile2.utils.File;
import com.renlarix.mobile2.utils.HiddenTopBar;
import com.renlarix.mobile2.utils.HttpUtils;
import com.renlarix.mobile2.utils.HuaWeiPhone;
import com.renlarix.mobile2.utils.SecretKey;
import com.renlarix.mobile2.utils.StatusBarUtil;
import com.renlarix.mobile2.view.clip.ClipImageLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ClicpImageActivity extends AppCompatActivity
{

    /**
     * Decoded source at half size; it is recycled once the smaller copy exists.
     */
    private Bitmap bitmaoOne;
    /**
     * Copy of bitmaoOne at 0.23 scale, shown when the decoded image is at least 300 px on both
     * sides.
     */
    private Bitmap bitmaoTwo;
    /**
     * Area cut out by the clip layout when drawing_right is tapped.
     */
    private Bitmap bitmaoThree;
    /**
     * bitmaoThree scaled by 0.454; this is the bitmap that gets saved.
     */
    private Bitmap bitmaoFour;
    private TextView clicp_ac_back;

    private ClipImageLayout mClipImageLayout;
    private Button drawing_right;
    /**
     * Empty until dealIntent replaces it with the extra, which is null if the caller sent none.
     */
    private String image_filePath = "";
    private String TAG = "TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clicp_image);
        if (MyApplication.checkActivity(this))
        {
            MyApplication.setActivity(this);
        }
        drawing_right = (Button) findViewById(R.id.drawing_right);
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.ac_clipImageLayout);
        clicp_ac_back = (TextView) findViewById(R.id.clicp_ac_back);
        clicp_ac_back.setTypeface(MyTypeFace.getIconfont(ClicpImageActivity.this));

        HiddenTopBar.ImmerseBar(ClicpImageActivity.this);

        StatusBarUtil.StatusBarLightMode(ClicpImageActivity.this);

        // Must run before getBitmap, which opens and decodes this path.
        dealIntent();

        getBitmap();

        // Lifts the drawing_right button above a bottom virtual bar when one is reported.
        doHuaWei();

    }

    // 为底部虚拟键留出边距
    private void doHuaWei()
    {
        int height = HuaWeiPhone.getVirtualBarHeigh(ClicpImageActivity.this);
        // A height of zero leaves the margins from the layout file untouched.
        if (height != 0)
        {
            // The button keeps its own params and rules from the layout file; only the margin is added.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) drawing_right.getLayoutParams();
            // The bar height goes into the bottom margin, and the left, top and right margins are
            // set to zero.
            lp.setMargins(0, 0, 0, height);

            drawing_right.setLayoutParams(lp);
        }
    }

    private void getBitmap()
    {

        FileInputStream fileInputStream = null;
        try
        {
            // Opened only so that a missing file lands in the FileNotFoundException branch; the
            // decode below reads the path on its own, and finally closes this stream.
            fileInputStream = new FileInputStream(image_filePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes every second pixel in each direction, so a 4000x3000 file becomes 2000x1500,
            // a quarter of the memory.
            options.inSampleSize = 2;

            bitmaoOne = BitmapFactory.decodeFile(image_filePath, options);
            // A file that cannot be decoded leaves the screen without an image, as a missing one does.
            if (bitmaoOne == null)
            {
                return;
            }
            // Small images are shown as decoded; larger ones are scaled again, so 2000x1500
            // becomes 460x345.
            if (bitmaoOne.getWidth() < 300 || bitmaoOne.getHeight() < 300)
            {
                mClipImageLayout.setImage(bitmaoOne);
            }
            else
            {
                bitmaoTwo = zoomImage(bitmaoOne, 0.23f);
                // The source is freed now that the scaled copy exists; recycleALLBitmap skips it
                // later because it checks isRecycled.
                bitmaoOne.recycle();
                mClipImageLayout.setImage(bitmaoTwo);
            }
        }
        catch (FileNotFoundException e)
        {
            // A missing file leaves the clip view empty, and the exception is only printed.
            e.printStackTrace();
        }
        finally
        {
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    //对bitmap进行压缩
    private Bitmap zoomImage(Bitmap bm, float x)
    {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Using the same factor on both axes keeps the aspect ratio, and createBitmap filters the
        // result. The output is about x times the width and height, so 0.454 turns 300x300 into
        // 136x136.
        matrix.postScale(x, x);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newbm;
    }

    private void dealIntent()
    {
        image_filePath = getIntent().getStringExtra("header_filePath");
    }


    public void onClick(View view)
    {

        switch (view.getId())
        {
            case R.id.clicp_ac_back_rela:
                // Both back controls free the bitmaps before finishing and set no result.
                recycleALLBitmap();
                finish();
                break;

            case R.id.clicp_ac_back:
                recycleALLBitmap();
                finish();
                break;

            case R.id.drawing_right:
                bitmaoThree = mClipImageLayout.clip();
                bitmaoFour = zoomImage(bitmaoThree, 0.454f);
                // Logs the byte size of the scaled clip. The upload below gets a fixed header.png
                // path under external storage, not this bitmap, so the save comes before it.
                Log.d("bitmap", "选取的图片大小 " + bitmaoFour.getByteCount());
                //将头像图片保存到本地
                File.saveHeadBitmap(bitmaoFour);
                //上传头像
                HttpUtils.upLoadHeadFile(WebBean.PREFIX + "public/upload.php?a="+"up"+WebBean.LINK_TAG+ SecretKey.getSecretKey(ClicpImageActivity.this), Environment.getExternalStorageDirectory() + "/DCIM/header/header.png", ClicpImageActivity.this);
                //返回 RESULT
                setResult(555);
                // All four stages are released only after the save and the upload call have
                // received what they need.
                recycleALLBitmap();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Leaving by the system back key frees the bitmaps, as the back controls do.
        super.onBackPressed();
        recycleALLBitmap();
    }

    /**
     * Each field is checked for null and for an earlier recycle. This skips bitmaoOne when it was
     * already freed after scaling, and skips fields never filled, so a second call does nothing
     * more.
     */
    private void recycleALLBitmap()
    {
        if (bitmaoOne != null && !bitmaoOne.isRecycled())
        {
            bitmaoOne.recycle();
        }
        if (bitmaoTwo != null && !bitmaoTwo.isRecycled())
        {
            bitmaoTwo.recycle();
        }
        if (bitmaoThree != null && !bitmaoThree.isRecycled())
        {
            bitmaoThree.recycle();
        }
        if (bitmaoFour != null && !bitmaoFour.isRecycled())
        {
            bitmaoFour.recycle();
        }
    }


    /**
     * Cuts a 300x300 region starting at (x, y) from bmp and scales it by nn, so nn 0.5 gives
     * 150x150. x + 300 and y + 300 must stay within bmp, or createBitmap throws
     * IllegalArgumentException. The result then goes through the same save, upload, result 555 and
     * finish steps as drawing_right, with no recycling.
     */
    public void changeSize(Bitmap bmp, float nn, int x, int y)
    {
        Matrix matrix = new Matrix();
        matrix.setScale(nn, nn);

        Bitmap bm = Bitmap.createBitmap(bmp, x, y, 300, 300, matrix, true);
        Log.d(TAG, "changeSize: "+bm.getHeight()+"----"+bm.getWidth());

        //将头像图片保存到本地
        File.saveHeadBitmap(bm);
        //上传头像
        HttpUtils.upLoadHeadFile(WebBean.PREFIX + "public/upload.php?a="+"up"+WebBean.LINK_TAG+ SecretKey.getSecretKey(ClicpImageActivity.this), Environment.getExternalStorageDirectory() + "/DCIM/header/header.png", ClicpImageActivity.this);
        //返回 RESULT
        setResult(555);
        finish();
    }

    public void recycleBitmap()
    {

    }
}
