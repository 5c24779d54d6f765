/*
 * Base for plain Dialog windows in the SDK, matching BaseAlertDialog. Construction stores the
 * context and sets a transparent window background. Subclasses can then size the window against
 * the screen and resolve resource ids by name through GameUtil. The sizing helpers read the
 * display through the stored context's WindowManager.
 */
package com.evrovan.singlegame.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.Logger;

public class BaseDialog extends Dialog {

    /**
     * Uses the subclass's simple name, so each dialog type logs under its own tag.
     */
    private final String TAG = getClass().getSimpleName();
    public Context mContext;

    public BaseDialog(Context context) {
        super(context);
        init(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Runs from both constructors. mContext must be set before the drawable lookup because that
     * lookup goes through it.
     */
    private void init(Context context) {
        this.mContext = context;
        getWindow().setBackgroundDrawableResource(getDrawbleIdByName("sogou_game_sdk_drawable_transparent"));
    }

    /**
     * Multiplies the screen's pixel size by each fraction and truncates: 720×1280 with 0.8f and
     * 0.5f yields 576×640. Needs an Activity context for the cast to succeed.
     */
    public void setSize(float widthPercent, float heightPercent) {
        //获取Dialog窗口的属性
        WindowManager m = ((Activity) mContext).getWindowManager();
        Display d = m.getDefaultDisplay();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        //获取屏幕的大小
        Point outSizeP = new Point();
        d.getSize(outSizeP);

        p.height = (int) (outSizeP.y * heightPercent);   //高度按屏幕比例设置
        p.width = (int) (outSizeP.x * widthPercent); //宽度按屏幕比例设置
        dialogWindow.setAttributes(p);
        Logger.d(TAG, "screen size : " + outSizeP.x + "*" + outSizeP.y);
    }

    /**
     * Only the width is overwritten; other window attributes keep their current values when set
     * back on the window.
     */
    public void setWidth(float widthPercent) {
        //获取Dialog窗口的属性
        WindowManager m = ((Activity) mContext).getWindowManager();
        Display d = m.getDefaultDisplay();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        //获取屏幕的大小
        Point outSizeP = new Point();
        d.getSize(outSizeP);

        p.width = (int) (outSizeP.x * widthPercent); //宽度按屏幕比例设置
        dialogWindow.setAttributes(p);
        Logger.d(TAG, "screen size : " + outSizeP.x + "*" + outSizeP.y);

    }

    /**
     * Sets the height alone; for example, 0.75f of a 1280-pixel screen is 960.
     */
    public void setHeight(float heightPercent) {
        //获取Dialog窗口的属性
        WindowManager m = ((Activity) mContext).getWindowManager();
        Display d = m.getDefaultDisplay();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        //获取屏幕的大小
        Point outSizeP = new Point();
        d.getSize(outSizeP);

        p.height = (int) (outSizeP.y * heightPercent);   //高度按屏幕比例设置
        dialogWindow.setAttributes(p);
        Logger.d(TAG, "screen size : " + outSizeP.x + "*" + outSizeP.y);

    }

    /**
     * Resource helpers are thin wrappers: they supply mContext to GameUtil so subclasses can pass
     * just a name, plus a type in the two-argument form.
     */
    public int getResIdByName(String resourcesName) {
        return GameUtil.getResIdByName(mContext, resourcesName);
    }

    public int getDrawbleIdByName(String resourcesName) {
        return GameUtil.getDrawbleIdByName(mContext, resourcesName);
    }

    public int getStringIdByName(String resourcesName) {
        return GameUtil.getStringIdByName(mContext, resourcesName);
    }

    public int getColorIdByName(String resourcesName) {
        return GameUtil.getColorIdByName(mContext, resourcesName);
    }

    public int getResIdByName(String reourcesType, String resourcesName) {
        return GameUtil.getResIdByName(mContext, reourcesType, resourcesName);
    }

    public int getLayoutIdByName(String resourcesName) {
        return GameUtil.getLayoutIdByName(mContext, resourcesName);
    }

    public int getAnimIdByName(String resourcesName) {
        return GameUtil.getAnimIdByName(mContext, resourcesName);
    }

    public int getStyleIdByName(String resourcesName) {
        return GameUtil.getStyleIdByName(mContext, resourcesName);
    }

}
