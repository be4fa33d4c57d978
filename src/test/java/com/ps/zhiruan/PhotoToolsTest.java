/*
 * Drives the photo tools under Robolectric with native graphics, against a Backend started for
 * each test whose token setUp stores before any screen is built. route hands MainActivity a picker
 * result for the tool number in IndexFragment.current and returns the screen it starts, while open
 * builds a tool screen directly with the picture's path as the "path" extra. On a screen, option
 * clicks a pic_options button by its label, result reads the bitmap in pic_img, and save clicks
 * btn_save and reads the saved file's path from the toast. The paid tools are followed to the
 * payment screen and to the order the backend recorded.
 */
package com.ps.zhiruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.SPUtils;
import com.ps.zhiruan.fragment.ui.IndexFragment;
import com.ps.zhiruan.util.PermissUtil;
import com.ps.zhiruan.view.ui.ChangeBgPhotoActivity;
import com.ps.zhiruan.view.ui.ChangeColorZhenJianZhaoActivity;
import com.ps.zhiruan.view.ui.CompressSizeActivity;
import com.ps.zhiruan.view.ui.KoutuPhotoActivity;
import com.ps.zhiruan.view.ui.OrderPayMoneyActivity;
import com.ps.zhiruan.view.ui.PicCutActivity;
import com.ps.zhiruan.view.ui.PicFormatActivity;
import com.ps.zhiruan.view.ui.PicPaiBanActivity;
import com.ps.zhiruan.view.ui.PicSizeActivity;
import com.ps.zhiruan.view.ui.TempActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zhiruan.backend.Backend;

/** The photo tools, from the picker's answer in MainActivity to the saved picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoToolsTest {
    private Backend backend;
    private Application app;
    /**
     * Set only by tests that go through MainActivity; route replaces it, so a test that routes
     * more than once destroys the earlier activity itself.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "isfirstu", "0");
        // A real backend token; uploadWithoutLoginIsRefused clears it to an empty string to get
        // the login-required toast.
        SPUtils.put(app, "token", backend.token("photos"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).grantPermissions(PermissUtil.appNeedPermissions);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** A w x h picture: a red square in the middle of white, saved as PNG. */
    private File picture(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The square spans the middle half on each axis: for 80 x 60 it covers x 20 to 60 and y 15
        // to 45, so (40, 30) is red and (2, 2) is white.
        canvas.drawRect(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f, paint);
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** MainActivity answered by the picker with file, for tool; the screen it starts. */
    private Intent route(int tool, File file) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Set before the result is delivered because it picks the screen: 1 to 5 are the tools
        // page buttons, 6 the ID photo, 7 the cut-out and 8 the background change.
        IndexFragment.current = tool;
        main.get().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Polled because a screen may start only after a request answers on another thread, as it
        // does after the ID photo's upload; peek leaves the start queued for the get below.
        Screens.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> screen, File file) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("path", file.getPath())).setup().get();
    }

    private void option(Activity screen, String name) {
        ViewGroup options = screen.findViewById(R.id.pic_options);
        // Every child of pic_options is cast to TextView and compared with the exact label; each
        // match is clicked, and a label with no match clicks nothing without failing.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (name.equals(((TextView) options.getChildAt(i)).getText().toString())) {
                options.getChildAt(i).performClick();
            }
        }
    }

    private static Bitmap result(Activity screen) {
        // Assumes pic_img already holds a BitmapDrawable, so screens that load their picture in
        // the background are waited on before this is called.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.pic_img)).getDrawable()).getBitmap();
    }

    /** 保存, and the saved file. */
    private File save(Activity screen) {
        screen.findViewById(R.id.btn_save).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is the saved-to prefix followed by the path; any other toast fails here and is
        // shown as the failure message.
        assertTrue(toast, toast.startsWith("已保存至："));
        return new File(toast.substring("已保存至：".length()));
    }

    @Test
    public void toolsPageStartsEachToolThroughMainsPicker() throws Exception {
        File file = picture(40, 30);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Buttons of TempActivity in order: the i-th must set IndexFragment.current to i + 1 and
        // lead to the i-th screen below.
        int[] tools = {R.id.tool_cut, R.id.tool_format, R.id.tool_size, R.id.tool_compress, R.id.tool_paiban};
        Class<?>[] screens = {PicCutActivity.class, PicFormatActivity.class, PicSizeActivity.class,
                CompressSizeActivity.class, PicPaiBanActivity.class};
        for (int i = 0; i < tools.length; i++) {
            TempActivity temp = Robolectric.buildActivity(TempActivity.class).setup().get();
            temp.findViewById(tools[i]).performClick();
            Screens.settle();
            assertTrue(temp.isFinishing());
            assertEquals(i + 1, IndexFragment.current);
            // getNextStartedActivityForResult removes the pick from the queue, so each round sees
            // only its own.
            Intent pick = shadowOf(main.get()).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // receiveResult replays the picker's answer into main with the request code of that
            // pick, and main then starts the tool screen.
            shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            Intent screen = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            assertEquals(file.getPath(), screen.getStringExtra("path"));
        }
        main.pause().stop().destroy();
        assertEquals(KoutuPhotoActivity.class.getName(), route(7, file).getComponent().getClassName());
        main.pause().stop().destroy();
        assertEquals(ChangeBgPhotoActivity.class.getName(), route(8, file).getComponent().getClassName());
    }

    @Test
    public void cropCentresTheChosenRatioAndSaves() throws Exception {
        PicCutActivity cut = open(PicCutActivity.class, picture(400, 300));
        // From 400 x 300, 16:9 keeps the full width: 400 x 9 / 16 = 225 high.
        option(cut, "16:9");
        assertEquals(400, result(cut).getWidth());
        assertEquals(225, result(cut).getHeight());
        // 3:4 keeps the full height: 300 x 3 / 4 = 225 wide; the saved 225 x 300 shows the crop is
        // taken from the original, since cutting the 400 x 225 result would give at most 225 high.
        option(cut, "3:4");
        assertEquals(225, result(cut).getWidth());
        Bitmap saved = BitmapFactory.decodeFile(save(cut).getPath());
        assertEquals(225, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }

    @Test
    public void formatSavesInTheChosenFormat() throws Exception {
        PicFormatActivity format = open(PicFormatActivity.class, picture(40, 30));
        option(format, "PNG");
        assertTrue(save(format).getName().endsWith(".png"));
        option(format, "WEBP");
        File webp = save(format);
        assertTrue(webp.getName().endsWith(".webp"));
        assertEquals(40, BitmapFactory.decodeFile(webp.getPath()).getWidth());
    }

    @Test
    public void sizeNeedsBothFieldsAboveZero() throws Exception {
        PicSizeActivity size = open(PicSizeActivity.class, picture(40, 30));
        EditText width = size.findViewById(R.id.et_width);
        EditText height = size.findViewById(R.id.et_height);
        width.setText("120");
        option(size, "确定尺寸");
        assertEquals("请输入正确的宽和高", ShadowToast.getTextOfLatestToast());
        height.setText("0");
        // Cleared so the next assertion cannot pass on the toast left by the first refusal.
        ShadowToast.reset();
        option(size, "确定尺寸");
        assertEquals("请输入正确的宽和高", ShadowToast.getTextOfLatestToast());
        height.setText("80");
        option(size, "确定尺寸");
        // 120 x 80 is taken as given, although 40 x 30 scaled to 120 wide would be 90 high.
        assertEquals(120, result(size).getWidth());
        assertEquals(80, result(size).getHeight());
    }

    @Test
    public void compressShowsTheSizeBeforeAndAfter() throws Exception {
        // Seeded random opaque colours give PNG little to gain, so each run gets the same large
        // file and compression has room to show.
        File file = File.createTempFile("noise", ".png");
        Bitmap noise = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(1);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                noise.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CompressSizeActivity compress = open(CompressSizeActivity.class, file);
        option(compress, "最小(20)");
        String info = ((TextView) compress.findViewById(R.id.pic_info)).getText().toString();
        // Every run of non-digits becomes a space, leaving the size before and the size after as
        // the first two numbers.
        String[] kb = info.replaceAll("[^0-9]+", " ").trim().split(" ");
        // The shown size is in whole kilobytes: for example 270000 bytes gives 270000 / 1024 =
        // 263.
        assertEquals(file.length() / 1024, Long.parseLong(kb[0]));
        assertTrue(info, Long.parseLong(kb[1]) < Long.parseLong(kb[0]));
        assertTrue(save(compress).length() < file.length());
    }

    @Test
    public void printLayoutTilesOneInchCopiesOnASixInchSheet() throws Exception {
        // 826 x 413, with the red square from x 206.5 to 619.5 and y 103.25 to 309.75.
        PicPaiBanActivity paiban = open(PicPaiBanActivity.class, picture(826, 413));
        option(paiban, "一寸排版");
        Bitmap sheet = result(paiban);
        assertEquals(1800, sheet.getWidth());
        assertEquals(1200, sheet.getHeight());
        assertEquals("12 张一寸照", ((TextView) paiban.findViewById(R.id.pic_info)).getText().toString());
        // The first copy starts at (5, 124) and is 295 x 413, so its centre is (152, 330).
        assertEquals(Color.RED, sheet.getPixel(5 + 295 / 2, 124 + 413 / 2));
        // One pixel in from the copy's left edge: a 295-wide centre crop of the source runs from x
        // 265.5 to 560.5, all inside the red, while squeezing all 826 columns into 295 would put
        // white there.
        assertEquals("a copy is the centre, not the stretched whole", Color.RED, sheet.getPixel(6, 124 + 413 / 2));
        assertEquals(Color.WHITE, sheet.getPixel(2, 2));
    }

    @Test
    public void idPhotoUploadsTurnsAndPaysBeforeSaving() throws Exception {
        Intent idPhoto = route(6, picture(2400, 1000));
        assertEquals(ChangeColorZhenJianZhaoActivity.class.getName(), idPhoto.getComponent().getClassName());
        assertTrue(idPhoto.getBooleanExtra("isxuanzhuan", false));
        // The path is already a backend URL, so the picture was uploaded before the screen was
        // started.
        assertTrue(idPhoto.getStringExtra("path").startsWith(backend.base() + "/uploads/"));

        ChangeColorZhenJianZhaoActivity screen = Robolectric.buildActivity(ChangeColorZhenJianZhaoActivity.class, idPhoto).setup().get();
        Screens.waitFor(() -> ((ImageView) screen.findViewById(R.id.pic_img)).getDrawable() != null);
        // Turned upright to 1000 x 2400 and scaled to 1080 high, the picture is 450 x 1080, whose
        // centre (225, 540) is checked below.
        assertEquals(1080, result(screen).getHeight());
        assertEquals(Color.WHITE, result(screen).getPixel(1, 1));
        option(screen, "蓝底");
        assertEquals(Color.parseColor("#438EDB"), result(screen).getPixel(1, 1));
        assertEquals(Color.RED, result(screen).getPixel(225, 540));

        screen.findViewById(R.id.btn_save).performClick();
        // the route's own start is recorded too: wait for the payment itself
        Screens.waitFor(() -> OrderPayMoneyActivity.class.getName().equals(
                shadowOf(screen).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent payment = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The order carries the price and a type: 2 here, 3 for the background change.
        assertEquals("6.00", payment.getStringExtra("price"));
        assertEquals("2", backend.order(payment.getStringExtra("order_id")).get("type").getAsString());
        // Paying with RESULT_OK and no data is what lets the save go ahead.
        shadowOf(screen).receiveResult(payment, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存至："));
    }

    @Test
    public void idPhotoOfAPictureThatCannotBeReadOrResizedToasts() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        IndexFragment.current = 6;
        main.get().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("pic", ".txt"))));
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        // External storage now points at a plain file, so nothing can be created beneath it and
        // saving a readable picture must fail.
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("sdcard", "").toPath());
        main.get().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(2400, 1000))));
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cutOutIsTransparentAndBackgroundChangeFillsIt() throws Exception {
        File file = picture(80, 60);
        KoutuPhotoActivity koutu = open(KoutuPhotoActivity.class, file);
        Screens.waitFor(() -> ((ImageView) koutu.findViewById(R.id.pic_img)).getDrawable() != null);
        assertEquals(0, Color.alpha(result(koutu).getPixel(2, 2)));
        assertEquals(Color.RED, result(koutu).getPixel(40, 30));

        ChangeBgPhotoActivity bg = open(ChangeBgPhotoActivity.class, file);
        Screens.waitFor(() -> ((ImageView) bg.findViewById(R.id.pic_img)).getDrawable() != null);
        option(bg, "红底");
        assertEquals(Color.parseColor("#D9001B"), result(bg).getPixel(2, 2));
        bg.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(() -> shadowOf(bg).peekNextStartedActivityForResult() != null);
        Intent payment = shadowOf(bg).getNextStartedActivityForResult().intent;
        assertEquals("3", backend.order(payment.getStringExtra("order_id")).get("type").getAsString());
    }

    @Test
    public void uploadWithoutLoginIsRefused() throws Exception {
        // An empty token means no login; the refusal is polled for rather than read at once.
        SPUtils.put(app, "token", "");
        open(KoutuPhotoActivity.class, picture(20, 20));
        Screens.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
