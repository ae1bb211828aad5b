/*
 * Draws a direction pad and round key buttons over the page and, depending on editMode, turns
 * touches on them into key presses or into layout edits. In play, pressedKeys maps each finger to
 * the key it holds, and press sends a key up for the old key and a key down for the new one
 * through the KeyEventListener. In edit, a drag moves the element under the first finger and a tap
 * asks the GamePadMenuListener for its menu. Both listeners are called unchecked, so setListeners
 * must come before the first touch on an element.
 */
package com.alrofen.fgpnew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The on-screen game pad over the page: a direction pad and round key buttons whose touches become key presses
public class GController extends View {

    // The key dialog's names that differ from KeyEvent's; the others (F1, 0, A...) are KeyEvent's own
    private static final List<String> KEY_NAMES = Arrays.asList("↑", "↓", "←", "→", "▂▂", "↵", "ESC", "BS", "Del",
            "Tab", "CSL", "LS", "RS", "LC", "RC", "LA", "RA", "PU", "PD");
    /**
     * Must follow KEY_NAMES position by position with the same length: index 7, BS, maps to DEL,
     * so keyCode("BS") is KEYCODE_DEL.
     */
    private static final String[] KEYCODE_NAMES = ("DPAD_UP DPAD_DOWN DPAD_LEFT DPAD_RIGHT SPACE ENTER ESCAPE DEL"
            + " FORWARD_DEL TAB CAPS_LOCK SHIFT_LEFT SHIFT_RIGHT CTRL_LEFT CTRL_RIGHT ALT_LEFT ALT_RIGHT PAGE_UP PAGE_DOWN").split(" ");

    /**
     * Has zero size until setDirectionPad places it.
     */
    DPadElement directionPad = new DPadElement(0, 0, 0);
    /**
     * Sets drawing and hit order: later buttons are drawn over earlier ones and are hit-tested
     * first.
     */
    List<TextKeyButton> buttons = new ArrayList<>();
    /**
     * The element an edit touch went down on, either the pad or a button; null when none, and
     * cleared by a mode switch, clearButtons and removeSelected.
     */
    GamePadElement selected;
    private GamePadMenuListener menuListener;
    private KeyEventListener keyListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private int controllerAlpha = 255;
    private boolean editMode;
    // Playing: the key that each finger holds, "" where it holds none
    private final SparseArray<String> pressedKeys = new SparseArray<>();
    // Editing: where the touch went down, and the selected element's centre then
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    /**
     * Set once the finger passes the slop and kept until the next down, so a drag that returns
     * near its start stays a drag and opens no menu.
     */
    private boolean dragged;

    public GController(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(3, 0, 0, Color.BLACK);
    }

    // n/a, or any name KeyEvent doesn't know, gives KEYCODE_UNKNOWN: no key
    static int keyCode(String key) {
        int index = KEY_NAMES.indexOf(key);
        // "↑" is found at index 0 and becomes KEYCODE_DPAD_UP; "A" is not listed, so it becomes
        // KEYCODE_A directly.
        return KeyEvent.keyCodeFromString("KEYCODE_" + (index >= 0 ? KEYCODE_NAMES[index] : key));
    }

    public void setListeners(GamePadMenuListener menuListener, KeyEventListener keyListener) {
        this.menuListener = menuListener;
        this.keyListener = keyListener;
    }

    public void setControllerAlpha(int alpha) {
        controllerAlpha = alpha;
        invalidate();
    }

    public void setDirectionPad(int x, int y, int size) {
        directionPad.x = x;
        directionPad.y = y;
        setDirectionPadSize(size);
    }

    public void setDirectionLabels(String up, String down, String left, String right) {
        directionPad.setUpKey(up);
        directionPad.setDownKey(down);
        directionPad.setLeftKey(left);
        directionPad.setRightKey(right);
        invalidate();
    }

    public void setDirectionPadVisible(boolean visible) {
        directionPad.visible = visible;
        invalidate();
    }

    public void setDirectionPadSize(int size) {
        directionPad.size = size;
        invalidate();
    }

    public void clearButtons() {
        buttons.clear();
        selected = null;
        invalidate();
    }

    public void addButton(String label, int color, int x, int y, int size) {
        buttons.add(new TextKeyButton(label, color, x, y, size));
        invalidate();
    }

    // A new button, bound to no key yet, in the middle of the screen
    public void addNewButton(int size) {
        addButton("n/a", Color.GRAY, getWidth() / 2, getHeight() / 2, size);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selected = null;
        invalidate();
    }

    public void setSelectedSize(int size) {
        if (selected != null) {
            selected.size = size;
            invalidate();
        }
    }

    public void removeSelected() {
        // With no selection, or with the pad selected, the list is unchanged and only the
        // selection clears, since the pad is not in buttons.
        buttons.remove(selected);
        selected = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Edit mode shows the elements opaque, whatever the transparency setting
        int alpha = editMode ? 255 : controllerAlpha;
        if (directionPad.visible) {
            DPadElement pad = directionPad;
            // Labels sit 0.3 of the diameter from the centre and are a sixth of it in size: a 300
            // px pad gets 50 px labels 90 px out, inside its 150 px radius.
            float offset = pad.size * 0.3f;
            drawCircle(canvas, pad, Color.GRAY, alpha);
            drawLabel(canvas, pad.upKey, pad.x, pad.y - offset, pad.size / 6f, alpha);
            drawLabel(canvas, pad.downKey, pad.x, pad.y + offset, pad.size / 6f, alpha);
            drawLabel(canvas, pad.leftKey, pad.x - offset, pad.y, pad.size / 6f, alpha);
            drawLabel(canvas, pad.rightKey, pad.x + offset, pad.y, pad.size / 6f, alpha);
        }
        // Buttons are drawn after the pad and in list order, so later ones cover the pad and
        // earlier buttons; each label is a third of the button's diameter.
        for (TextKeyButton button : buttons) {
            drawCircle(canvas, button, button.color, alpha);
            drawLabel(canvas, button.key, button.x, button.y, button.size / 3f, alpha);
        }
    }

    private void drawCircle(Canvas canvas, GamePadElement element, int color, int alpha) {
        // setColor also sets the paint's alpha from the colour, so setAlpha must follow it.
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawCircle(element.x, element.y, element.size / 2f, paint);
    }

    private void drawLabel(Canvas canvas, String label, float x, float y, float textSize, int alpha) {
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setTextSize(textSize);
        // Lowering the baseline by a third of the text size makes the text sit about on y rather
        // than above it.
        canvas.drawText(label, x, y + textSize / 3, paint);
    }

    private GamePadElement elementAt(float x, float y) {
        // The search runs from the end, the reverse of drawing order, so the button drawn on top
        // wins where buttons overlap; a hidden pad is never hit.
        for (int i = buttons.size() - 1; i >= 0; i--) {
            if (buttons.get(i).contains(x, y)) {
                return buttons.get(i);
            }
        }
        return directionPad.visible && directionPad.contains(x, y) ? directionPad : null;
    }

    private String keyAt(float x, float y) {
        GamePadElement element = elementAt(x, y);
        if (element instanceof TextKeyButton) {
            return ((TextKeyButton) element).key;
        }
        // Outside every element the key is the empty string, which press stores like any other
        // key, so the finger stays tracked while off the pad.
        return element == null ? "" : directionPad.keyAt(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return editMode ? onEditTouch(event) : onPlayTouch(event);
    }

    private boolean onPlayTouch(MotionEvent event) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (elementAt(event.getX(index), event.getY(index)) == null) {
                    // A first touch away from the pad falls through to the page
                    return action != MotionEvent.ACTION_DOWN;
                }
                // Every later move of this finger is followed from here, so sliding between
                // buttons or pad quarters changes the held key.
                press(pointerId, keyAt(event.getX(index), event.getY(index)));
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    // Only fingers that went down on an element have an entry; a second finger
                    // that landed off the pad is ignored.
                    if (pressedKeys.indexOfKey(event.getPointerId(i)) >= 0) {
                        press(event.getPointerId(i), keyAt(event.getX(i), event.getY(i)));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                release(pointerId);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Runs backwards because release removes entries, which would shift the indexes
                // still to visit; every held key gets its key up.
                for (int i = pressedKeys.size() - 1; i >= 0; i--) {
                    release(pressedKeys.keyAt(i));
                }
                break;
            default:
                break;
        }
        return true;
    }

    // The finger now holds key: the key it held goes up, the new one goes down
    private void press(int pointerId, String key) {
        // A finger sliding from ↑ to → sends key up DPAD_UP, then key down DPAD_RIGHT; moving
        // within the same quarter sends nothing.
        String oldKey = pressedKeys.get(pointerId, "");
        pressedKeys.put(pointerId, key);
        if (key.equals(oldKey)) {
            return;
        }
        // An unbound key such as n/a gives KEYCODE_UNKNOWN and sends nothing, so sliding onto an
        // unbound button only lifts the old key.
        if (keyCode(oldKey) != KeyEvent.KEYCODE_UNKNOWN) {
            keyListener.sendKeyUp(keyCode(oldKey));
        }
        if (keyCode(key) != KeyEvent.KEYCODE_UNKNOWN) {
            keyListener.sendKeyDown(keyCode(key));
        }
    }

    private void release(int pointerId) {
        // The held key is lifted first and the finger forgotten after, because press puts the
        // entry back.
        press(pointerId, "");
        pressedKeys.remove(pointerId);
    }

    private boolean onEditTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = elementAt(event.getX(), event.getY());
                if (selected != null) {
                    downX = event.getX();
                    downY = event.getY();
                    startX = selected.x;
                    startY = selected.y;
                }
                dragged = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the slop, the element follows the finger by its offset from the down point:
                // start (100, 200), down at (110, 210), finger at (150, 230) gives (140, 220).
                if (selected != null && (dragged || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)) {
                    dragged = true;
                    selected.x = startX + (int) (event.getX() - downX);
                    selected.y = startY + (int) (event.getY() - downY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap, not a drag, opens the element's menu
                if (selected != null && !dragged) {
                    // The flag tells the listener whether the tapped element is the direction pad
                    // rather than a button.
                    menuListener.showEditGamePadMenu(selected == directionPad);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
