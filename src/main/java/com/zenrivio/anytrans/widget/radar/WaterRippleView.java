package com.zenrivio.anytrans.widget.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.DeviceResourceIdUtils;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 雷达扫描的水波纹，周围显示发现的设备
 */
public class WaterRippleView extends View {

    /**
     * paints, points and colors are parallel lists. Entry i is one ripple, with its radius in
     * points.get(i).x and its alpha in colors.
     */
    private List<Paint> paints;
    private List<Point> points;
    private List<Integer> colors;
    private int maxSize;
    private int maxArc;
    private int screenX;
    private int screenY;
    private Paint arcPaint;
    private SweepGradient sweepGradient;
    private Matrix matrix;
    private int degree = 90;
    private long time;
    private boolean isQuickTap;
    private Bitmap mineBitmap;
    private int centerSmallerSize;
    private Paint centerSmallerPaint;
    private Paint textPaint;
    private Paint textBgPaint;

    public interface OnLongClickListener {
        void onLongClick(Map<WifiConnectionData, IconSize> iconSizeMap, WifiConnectionData user);
    }

    public interface OnClickListener {
        void onClick(Map<WifiConnectionData, IconSize> iconSizeMap, WifiConnectionData user);
    }

    public WaterRippleView(Context context) {
        super(context);
        initView();
    }

    public WaterRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Slots 1 and 2 load the same image.
     */
    private Bitmap[] bitmap = new Bitmap[5];
    private Map<WifiConnectionData, IconSize> devices = new HashMap<>();
    private WaterRippleView.OnLongClickListener onLongClickListener;
    private WaterRippleView.OnClickListener onClickListener;

    private void initView() {
        paints = new ArrayList<>();
        points = new ArrayList<>();
        bitmap[0] = BitmapFactory.decodeResource(getResources(), R.mipmap.radar_user_android);
        bitmap[1] = BitmapFactory.decodeResource(getResources(), R.mipmap.radar_user_iphone);
        bitmap[2] = BitmapFactory.decodeResource(getResources(), R.mipmap.radar_user_iphone);
        bitmap[3] = BitmapFactory.decodeResource(getResources(), R.mipmap.radar_user_client);
        bitmap[4] = BitmapFactory.decodeResource(getResources(), R.mipmap.radar_user_wed);

        mineBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.radar_mine_user_android);

        colors = new ArrayList<>();
        colors.add(255);
        // screenX and screenY are half the screen size and serve as the center in view
        // coordinates, so the rings are centered only when the view fills the screen.
        screenX = DensityUtils.getScreenW(getContext()) / 2;
        // 10 = 10圆边
        maxSize = screenX - DensityUtils.dp2px(10);
        screenY = DensityUtils.getScreenH(getContext()) / 2;

        centerSmallerSize = DensityUtils.dp2px(4);
        centerSmallerPaint = new Paint();
        centerSmallerPaint.setColor(Color.argb(255, 188, 252, 255));
        centerSmallerPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtils.sp2px(10));
        textPaint.setTextAlign(Paint.Align.CENTER);

        textBgPaint = new Paint();
        textBgPaint.setColor(Color.argb(150, 0, 108, 174));
        // 色盘一开始透明
        paints.add(new Paint());
        // 初始位置
        points.add(new Point(DensityUtils.dp2px(10), DensityUtils.dp2px(10)));
        paints.get(paints.size() - 1).setAntiAlias(true);

        arcPaint = new Paint();
        matrix = new Matrix();
        // With no positions given, the 17 colors are spaced evenly. The first ten are transparent,
        // and the visible tail, doubling alpha from 4 to 255, spans the last 7/16 of a turn.
        sweepGradient = new SweepGradient(screenX, screenY, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, Color.argb(4, 188, 252, 255)
                , Color.argb(8, 188, 252, 255), Color.argb(16, 188, 252, 255)
                , Color.argb(32, 188, 252, 255), Color.argb(64, 188, 252, 255)
                , Color.argb(128, 188, 252, 255), Color.argb(255, 188, 252, 255)}, null);
        arcPaint.setShader(sweepGradient);
        post(run);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        time = System.currentTimeMillis();
                        isQuickTap = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isQuickTap = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // isQuickTap is true when the finger lifts less than 150 ms after ACTION_DOWN.
                        // A quick tap goes to onClickListener and a longer hold goes to
                        // onLongClickListener. The value set on ACTION_MOVE is always overwritten
                        // here.
                        isQuickTap = time > System.currentTimeMillis() - 150;
                        for (WifiConnectionData user : devices.keySet()) {
                            IconSize iconSize = devices.get(user);
                            // Icons already tapped (repeatAlpha) are skipped, so each icon fires a
                            // listener only once.
                            if (iconSize != null && iconSize.repeatAlpha) {
                                continue;
                            }
                            Rect rect = new Rect(iconSize.bigLeft, iconSize.bigTop, iconSize.bigRight, iconSize.bigBottom);
                            if (rect.contains((int) event.getX(), (int) event.getY())) {
                                // A device without an IP consumes the touch and ends the search
                                // without a callback.
                                if (user.getIp() == null) {
                                    return true;
                                } else {
                                    if (!isQuickTap && onLongClickListener != null) {
                                        onLongClickListener.onLongClick(devices, user);
                                    } else if (isQuickTap && onClickListener != null) {
                                        onClickListener.onClick(devices, user);
                                    }
                                    // From now on changeIconAlpha resets this icon to transparent
                                    // each time it reaches full alpha, so it keeps blinking.
                                    iconSize.repeatAlpha = true;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // 画波纹
        for (int i = 0; i < points.size(); i++) {
            paints.get(i).setColor(Color.argb(colors.get(i), 160, 224, 255));
            canvas.drawCircle(screenX, screenY, points.get(i).x, paints.get(i));
        }

        // maxArc only grows and follows ripple 0, so the sweep disc widens to maxSize and then
        // stays.
        if (maxArc < points.get(0).x) {
            maxArc = points.get(0).x;
        }
        // 画移动
        canvas.drawCircle(screenX, screenY, maxArc, arcPaint);
        canvas.drawCircle(screenX, screenY, centerSmallerSize, centerSmallerPaint);
        for (WifiConnectionData user : devices.keySet()) {
            IconSize iconSize = devices.get(user);
            // A null entry ends drawing of all remaining devices for this frame.
            if (iconSize == null) return;
            Rect rect = new Rect(iconSize.bigLeft, iconSize.bigTop, iconSize.bigRight, iconSize.bigBottom);
            Paint paint = new Paint();
            paint.setAlpha(iconSize.alpha);
            paint.setFilterBitmap(true);

            // The own device (mine) gets no label background, name or icon here.
            if (!iconSize.mine) {
                canvas.drawRoundRect(rect.left - DensityUtils.dp2px(12), rect.bottom + DensityUtils.dp2px(2)
                        , rect.right + DensityUtils.dp2px(12), rect.bottom + DensityUtils.dp2px(18)
                        , DensityUtils.dp2px(10), DensityUtils.dp2px(10), textBgPaint);
            }

            // Names longer than 12 characters are cut to 12 and followed by "...".
            if (!iconSize.mine) {
                // 绘制文字
                canvas.drawText(user.getDeviceName().length() > 12 ? user.getDeviceName().substring(0, 12) + "..." : user.getDeviceName()
                        , rect.centerX(), rect.bottom + DensityUtils.dp2px(14), textPaint);
            }

            if (!iconSize.mine) {
                // getRadarIndex must return 0 to 4 to index bitmap.
                canvas.drawBitmap(bitmap[
                        DeviceResourceIdUtils.getRadarIndex(user.getPlatform())
                        ], null, rect, paint);
            }
            // Until the sweep disc is within 20dp of maxSize, only the first device in HashMap
            // order is drawn. The same check in run limits the fade-in to that device.
            if (maxArc < maxSize - DensityUtils.dp2px(20)) {
                break;
            }
        }
    }

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < points.size(); i++) {
                int size = points.get(i).x;
                if (i == 0 && size >= maxSize) {
                    continue;
                }
                if (points.size() > 2) {
                    // 进行扩散
                    size += 2;
                } else {
                    size += 3;
                }
                points.get(i).x = size;
                // Each ripple fades by 1 per tick until it is within 40dp of maxSize, then faster.
                // The int cast truncates, so ripple 0 loses 2 per step there (255 - 1.2 = 253.8
                // becomes 253) and the others lose 3.
                colors.set(i, size < maxSize - DensityUtils.dp2px(40) ? (colors.get(i) - 1) : (int) (colors.get(i) - (i == 0 ? 1.2 : 3)));
                if (colors.get(i) < 0) {
                    // 设置透明度
                    colors.set(i, 0);
                }
            }

            for (WifiConnectionData user : devices.keySet()) {
                devices.put(user, changeIconAlpha(devices.get(user)));
                if (maxArc < maxSize - DensityUtils.dp2px(20)) {
                    break;
                }
            }
            // 超出边缘，remove掉
            if (points.size() > 1) {
                // Ripples are appended, so index 1 is always the oldest moving one. Index 0 stops
                // at maxSize and is never removed, which keeps points non-empty for the get(0) and
                // last-element calls.
                int size = points.get(1).x;
                if (size >= maxSize) {
                    points.remove(1);
                    paints.remove(1);
                    colors.remove(1);
                }
            }

            // 判断最后一个波 进入一定区域 开始添加新的波
            if (points.get(points.size() - 1).x > (maxSize / 2.5)) {
                // A new ripple starts at 10dp once the newest passes maxSize / 2.5, e.g. beyond
                // 204 px when maxSize is 510.
                paints.add(new Paint());
                points.add(new Point(DensityUtils.dp2px(10), DensityUtils.dp2px(10)));
                colors.add(255);

                paints.get(paints.size() - 1).setAntiAlias(true);
            }
            sweepGradient.setLocalMatrix(matrix);
            matrix.setRotate(degree, screenX, screenY);
            // At 2 degrees per tick a full turn takes 180 ticks, so at least 1.8 s with the 10 ms
            // delay.
            degree += 2;
            if (degree > 360) {
                degree = 0;
            }
            invalidate();
            // The loop reschedules itself only while the newest ripple is smaller than maxSize.
            if (points.get(points.size() - 1).x < maxSize) {
                postDelayed(run, 10);
            }
        }
    };

    /**
     * This fades an icon in by 5 per tick, 0 to 255 in 51 ticks. Once at 255, an icon flagged
     * repeatAlpha drops back to 0 and fades in again.
     */
    private IconSize changeIconAlpha(IconSize iconSize) {
        if (iconSize.alpha < 255) {
            iconSize.alpha += 5;
        } else if (iconSize.repeatAlpha) {
            iconSize.alpha = 0;
        }
        return iconSize;
    }

    /**
     * This moves the current rect 10 px per call toward the big rect. A left or top of 0 means the
     * icon has not started, so it is placed at the screen edge its direction names. Right and
     * bottom hold the 40dp size until then and become absolute by adding that start.
     */
    private IconSize changeIconAnim(IconSize iconSize) {
        if (iconSize.direction == IconSize.Direction.TOP_LEFT) {
            iconSize.left = iconAddAnim(iconSize.left, iconSize.bigLeft);
            iconSize.top = iconAddAnim(iconSize.top, iconSize.bigTop);
            iconSize.right = iconAddAnim(iconSize.right, iconSize.bigRight);
            iconSize.bottom = iconAddAnim(iconSize.bottom, iconSize.bigBottom);
        } else if (iconSize.direction == IconSize.Direction.TOP_RIGHT) {
            if (iconSize.left == 0) {
                iconSize.left = screenX * 2;
                iconSize.right = iconSize.left + iconSize.right;
            }
            iconSize.left = iconDecrementAnim(iconSize.left, iconSize.bigLeft);
            iconSize.top = iconAddAnim(iconSize.top, iconSize.bigTop);
            iconSize.right = iconDecrementAnim(iconSize.right, iconSize.bigRight);
            iconSize.bottom = iconAddAnim(iconSize.bottom, iconSize.bigBottom);
        } else if (iconSize.direction == IconSize.Direction.CENTER_LEFT) {
            if (iconSize.top == 0) {
                iconSize.top = screenY;
                iconSize.bottom = iconSize.top + iconSize.bottom;
            }
            iconSize.left = iconAddAnim(iconSize.left, iconSize.bigLeft);
            // Top and bottom move up or down depending on which side of the target they start.
            iconSize.top = iconSize.bigTop > iconSize.top ? iconAddAnim(iconSize.top, iconSize.bigTop) : iconDecrementAnim(iconSize.top, iconSize.bigTop);
            iconSize.right = iconAddAnim(iconSize.right, iconSize.bigRight);
            iconSize.bottom = iconSize.bigBottom > iconSize.bottom ? iconAddAnim(iconSize.bottom, iconSize.bigBottom) : iconDecrementAnim(iconSize.bottom, iconSize.bigBottom);
        } else if (iconSize.direction == IconSize.Direction.CENTER_RIGHT) {
            if (iconSize.left == 0) {
                iconSize.left = screenX * 2;
                iconSize.right = iconSize.left + iconSize.right;
            }
            if (iconSize.top == 0) {
                iconSize.top = screenY;
                iconSize.bottom = iconSize.top + iconSize.bottom;
            }
            iconSize.left = iconDecrementAnim(iconSize.left, iconSize.bigLeft);
            iconSize.top = iconSize.bigTop > iconSize.top ? iconAddAnim(iconSize.top, iconSize.bigTop) : iconDecrementAnim(iconSize.top, iconSize.bigTop);
            iconSize.right = iconDecrementAnim(iconSize.right, iconSize.bigRight);
            iconSize.bottom = iconSize.bigBottom > iconSize.bottom ? iconAddAnim(iconSize.bottom, iconSize.bigBottom) : iconDecrementAnim(iconSize.bottom, iconSize.bigBottom);
        } else if (iconSize.direction == IconSize.Direction.BOTTOM_LEFT) {
            if (iconSize.top == 0) {
                iconSize.top = screenY * 2;
                iconSize.bottom = iconSize.top + iconSize.bottom;
            }
            iconSize.left = iconAddAnim(iconSize.left, iconSize.bigLeft);
            iconSize.top = iconDecrementAnim(iconSize.top, iconSize.bigTop);
            iconSize.right = iconAddAnim(iconSize.right, iconSize.bigRight);
            iconSize.bottom = iconDecrementAnim(iconSize.bottom, iconSize.bigBottom);
        } else if (iconSize.direction == IconSize.Direction.BOTTOM_RIGHT) {
            if (iconSize.left == 0) {
                iconSize.left = screenX * 2;
                iconSize.right = iconSize.left + iconSize.right;
            }
            if (iconSize.top == 0) {
                iconSize.top = screenY * 2;
                iconSize.bottom = iconSize.top + iconSize.bottom;
            }
            iconSize.left = iconDecrementAnim(iconSize.left, iconSize.bigLeft);
            iconSize.top = iconDecrementAnim(iconSize.top, iconSize.bigTop);
            iconSize.right = iconDecrementAnim(iconSize.right, iconSize.bigRight);
            iconSize.bottom = iconDecrementAnim(iconSize.bottom, iconSize.bigBottom);
        }
        return iconSize;
    }

    public void setOnClickListener(WaterRippleView.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnLongClickListener(WaterRippleView.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public void setDevices(List<WifiConnectionData> users) {
        for (WifiConnectionData user : users) {
            addDevice(user);
        }
    }

    public void setDevices(Map<String, WifiConnectionData> users) {
        for (WifiConnectionData user : users.values()) {
            addDevice(user);
        }
    }

    /**
     * 获取此时设备个数
     */
    public int getDevicesCount() {
        // One entry is the own device added by setMySelfDevice, so it is not counted.
        return devices.size() - 1;
    }

    public void setMySelfDevice(WifiConnectionData device) {
        // This wipes all found devices. The own device is a 40dp square at the center.
        devices.clear();
        IconSize iconSize = new IconSize();
        iconSize.mine = true;
        iconSize.bigLeft = screenX - DensityUtils.dp2px(20);
        iconSize.bigTop = screenY - DensityUtils.dp2px(20);
        iconSize.bigRight = screenX + DensityUtils.dp2px(20);
        iconSize.bigBottom = screenY + DensityUtils.dp2px(20);
        iconSize.right = DensityUtils.dp2px(40);
        iconSize.bottom = DensityUtils.dp2px(40);
        // nextInt(6) needs Direction to have at least six values.
        iconSize.direction = IconSize.Direction.values()[new Random().nextInt(6)];
        devices.put(device, iconSize);
    }

    public boolean removeDevice(WifiConnectionData device) {
        for (WifiConnectionData user : devices.keySet()) {
            // Devices match by device id, not by equals. The loop breaks right after remove
            // because iterating the key set further would throw ConcurrentModificationException.
            if (user.getDeviceId().equals(device.getDeviceId())) {
                devices.remove(user);
                break;
            }
        }
        return true;
    }

    /**
     * Random spots are drawn until the icon keeps an 18dp gap to every other icon. When the radar
     * is so full that 1000 spots in a row overlap, the last one is taken. Adding a key already
     * present replaces its IconSize.
     */
    public void addDevice(WifiConnectionData device) {
        IconSize iconSize = getIconSize();
        retry:
        for (int tries = 1; tries < 1000; tries++) {
            for (WifiConnectionData wifiConnectionData : devices.keySet()) {
                if (intersect(devices.get(wifiConnectionData), iconSize)) {
                    iconSize = getIconSize();
                    continue retry;
                }
            }
            break;
        }
        iconSize.right = DensityUtils.dp2px(40);
        iconSize.bottom = DensityUtils.dp2px(40);
        devices.put(device, iconSize);
    }

    public boolean intersect(IconSize left, IconSize right) {
        // Rects closer than 18dp count as overlapping, which leaves room for the name label drawn
        // up to 18dp below an icon.
        return left.bigLeft < right.bigRight + DensityUtils.dp2px(18) && right.bigLeft < left.bigRight + DensityUtils.dp2px(18)
                && left.bigTop < right.bigBottom + DensityUtils.dp2px(18) && right.bigTop < left.bigBottom + DensityUtils.dp2px(18);
    }

    private IconSize getIconSize() {
        // This keeps the icon inside the circle's bounding box. Example: with screenX 540, maxSize
        // 510 and 40dp = 120 px, x is drawn from 0..1049. Any x below 150 is shifted up by 150, so
        // the left edge x - 120 is at least 30 and the right edge is at most 1049.
        int x = new Random().nextInt(screenX + maxSize);
        int y = new Random().nextInt(screenY + maxSize);
        if (x - DensityUtils.dp2px(40) < screenX - maxSize) {
            x += screenX - maxSize + DensityUtils.dp2px(40);
        }
        if (y - DensityUtils.dp2px(40) < screenY - maxSize) {
            y += screenY - maxSize + DensityUtils.dp2px(40);
        }
        return new IconSize(x - DensityUtils.dp2px(40), y - DensityUtils.dp2px(40)
                , x, y, IconSize.Direction.values()[new Random().nextInt(6)]);
    }


    public void destroy() {
        points.get(points.size() - 1).x = DensityUtils.dp2px(200);
        removeCallbacks(run);
    }

    public void clear() {
        // Only the own device that setMySelfDevice added is kept. This throws
        // NoSuchElementException on an empty map.
        WifiConnectionData user = devices.keySet().iterator().next();
        for (WifiConnectionData device : devices.keySet()) {
            if (devices.get(device).mine) {
                user = device;
            }
        }
        IconSize iconSize = devices.get(user);
        devices.clear();
        devices.put(user, iconSize);
    }

    /**
     * This takes one 10 px step toward target, clamped so it never overshoots, e.g. 95 toward 100
     * gives 100. At or above target it returns target.
     */
    private int iconAddAnim(int data, int target) {
        data = data < target ? data + 10 : target;
        return data > target ? target : data;
    }

    /**
     * Mirror of iconAddAnim for decreasing values.
     */
    private int iconDecrementAnim(int data, int target) {
        data = data > target ? data - 10 : target;
        return data < target ? target : data;
    }
}
