package com.lanvato.underwear.e2e;

import static com.lanvato.underwear.e2e.AppRun.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.user.MyHomeActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stub.backend.Backend;

/**
 * My profile from the start, against the backend stand-in: an album photo picked on My Home is uploaded, and
 * deleting it there removes the file from the media server and the photo from the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest
{
    private static final String ME = "13800000031";
    private static Backend backend;
    private final AppRun run = new AppRun();

    @BeforeClass
    public static void startBackend() throws Exception
    {
        backend = AppRun.startBackend(ME);
    }

    @AfterClass
    public static void stopBackend()
    {
        backend.stop();
    }

    @After
    public void endApp() throws Exception
    {
        run.end();
    }

    @Test
    public void albumPhotoAddedThenDeletedLeavesServer() throws Exception
    {
        AppMainActivity main = run.signIn(ME);
        main.findViewById(R.id.button_menu).performClick();
        main.findViewById(R.id.menu_my_home).performClick();
        MyHomeActivity home = run.waitForTop(MyHomeActivity.class, 5000);
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_select_photo).performClick();
        // the gallery answers with a picture
        File picture = new File(App.getInstance().getCacheDir(), "album.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        run.waitFor("photo in album", 10000, () -> me().getPhotoList().size() == 1 && grid.getChildCount() == 2);
        String file = me().getPhotoList().get(0).getPicture();
        assertEquals(200, status(file));

        TextView editSave = (TextView) home.findViewById(R.id.button_title_right);
        editSave.performClick();
        grid.getChildAt(0).findViewById(R.id.button_delete).performClick();
        run.waitFor("file deleted", 10000, () -> status(file) == 404);
        // the profile is saved without it, and the screen is out of edit mode
        run.waitFor("profile saved", 10000, () -> home.getString(R.string.edit).equals(editSave.getText().toString()));
        me().getPhotoList().clear();
        App.getInstance().getLogicManager().getUserLogic().requestMyVCard();
        run.runFor(1000);
        assertTrue(me().getPhotoList().isEmpty());
        assertEquals(1, grid.getAdapter().getCount());
    }

    private static int status(String file) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://test-server.example:9088/" + file).openConnection();
        try
        {
            return connection.getResponseCode();
        }
        finally
        {
            connection.disconnect();
        }
    }
}
