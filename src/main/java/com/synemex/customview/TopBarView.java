/*
 * A horizontal bar inflated from view_top_bar into itself, with a left menu button, a right
 * button, a right add button and a trash button, all routed through this view's onClick to an
 * optional ITopBarListener. Two pieces of state shape it: typeMenu decides whether the left button
 * reports a menu or a back click, and typeBtnRight records whether the right button currently
 * reads as edit or save, for callers to query. The display methods only switch visibility, image
 * or text, and none of them changes which callback a click reaches.
 */
package com.synemex.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synemex.R;
import com.synemex.interfaces.ITopBarListener;

public class TopBarView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "TopBarView";
    private ITopBarListener mITopBarListener;
    private Button mBtnMenu, mBtnRight, mBtnRightAdd;
    private ImageView mIvMenuLeft;
    /**
     * Defaults: the left button acts as menu, and the right button type is EDIT until a setter or
     * displayButtonRight with text changes it.
     */
    private MENU_LEFT typeMenu = MENU_LEFT.MENU;
    private BUTTON_RIGHT typeBtnRight = BUTTON_RIGHT.EDIT;
    Context mContext;


    public enum MENU_LEFT {
        BACK, MENU
    }

    public enum BUTTON_RIGHT {
        EDIT, SAVE
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_top_bar, this);
        mContext = context;

        mIvMenuLeft = (ImageView) findViewById(R.id.img_top_bar_menu);
        mBtnRight = (Button) findViewById(R.id.btn_top_bar_right);
        mBtnRightAdd = (Button) findViewById(R.id.btn_top_bar_right_add);
        mBtnMenu = (Button) findViewById(R.id.btn_top_bar_menu);

        mBtnMenu.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mBtnRightAdd.setOnClickListener(this);
        // The trash button is not kept in a field; displayTrash looks it up again by id together
        // with its image.
        findViewById(R.id.btn_top_bar_right_trash).setOnClickListener(this);
    }

    public MENU_LEFT getLeftMenuType() {
        return typeMenu;
    }

    public void setLeftMenuType(MENU_LEFT type) {
        typeMenu = type;
    }


    public void displayButtonRightAdd(boolean isDisplay) {
        if (mBtnRightAdd != null) {
            if (!isDisplay) {
                mBtnRightAdd.setVisibility(View.GONE);
            } else {
                mBtnRightAdd.setVisibility(View.VISIBLE);
            }
        }
    }

    public void displayButtonRight(boolean isDisplay) {
        if (mBtnRight != null) {
            if (!isDisplay) {
                mBtnRight.setVisibility(View.GONE);
            } else {
                mBtnRight.setVisibility(View.VISIBLE);

            }
        }
    }

    public void displayButtonRight(boolean isDisplay, String text) {
        if (mBtnRight != null) {
            if (!isDisplay) {
                mBtnRight.setVisibility(View.GONE);
            } else {
                mBtnRight.setVisibility(View.VISIBLE);
            }
            mBtnRight.setText(text);
            // The text is set even when the button is hidden, then matched as a regular expression
            // against the edit string: a match marks the button EDIT, and any other text marks it
            // SAVE.
            if (text.matches(mContext.getString(R.string.btn_edit))) {
                setBtnRight(BUTTON_RIGHT.EDIT);
            } else {
                setBtnRight(BUTTON_RIGHT.SAVE);
            }
        }
    }

    public void setBtnRight(BUTTON_RIGHT type) {
        this.typeBtnRight = type;
    }

    public BUTTON_RIGHT getTypeBtnRight() {
        return this.typeBtnRight;
    }


    public void displayImageMenuLeft(boolean isDisplay) {
        if (mIvMenuLeft != null) {
            if (!isDisplay) {
                mIvMenuLeft.setVisibility(View.GONE);
            } else {
                mIvMenuLeft.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the left image is enabled or disabled. The argument goes straight to setEnabled, so
     * true enables it, and the menu button that receives clicks is untouched.
     */
    public void disableMenu(boolean enable) {
        if (mIvMenuLeft != null) {
            mIvMenuLeft.setEnabled(enable);
        }
    }

    public void displayTrash(boolean isDisplay) {
        findViewById(R.id.img_top_bar_right_trash).setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_top_bar_right_trash).setVisibility(isDisplay ? View.VISIBLE : View.GONE);
    }


    public void displayImageMenuLeft(boolean isDisplay, int res) {
        if (mIvMenuLeft != null) {
            if (!isDisplay) {
                mIvMenuLeft.setVisibility(View.GONE);
            } else {
                mIvMenuLeft.setVisibility(View.VISIBLE);
            }
            mIvMenuLeft.setImageResource(res);
        }
    }

    public void setListener(ITopBarListener iTopBarListener) {
        mITopBarListener = iTopBarListener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener every click is ignored.
        switch (view.getId()) {
            case R.id.btn_top_bar_menu:
                if (mITopBarListener != null) {
                    // The left button's callback depends on typeMenu: MENU gives onMenuClick, BACK
                    // gives onBackClick.
                    if (typeMenu == MENU_LEFT.MENU) {
                        mITopBarListener.onMenuClick();
                        Log.i(TAG, "Menu Left type Menu be clicked");
                    } else {
                        mITopBarListener.onBackClick();
                        Log.i(TAG, "Menu Left type Back be clicked");
                    }
                }
                break;
            case R.id.btn_top_bar_right:
                if (mITopBarListener != null) {
                    mITopBarListener.onMenuRight();
                }
                break;
            case R.id.btn_top_bar_right_add:
                if (mITopBarListener != null) {
                    mITopBarListener.onButtonRightAdd();
                }
                break;
            case R.id.btn_top_bar_right_trash:
                if (mITopBarListener != null) {
                    mITopBarListener.onButtonRightTrash();
                }
                break;
            default:
                break;
        }
        // onTitleClick follows every click that reaches here, after the button's own callback, so
        // each of the four buttons produces two callbacks per tap.
        if (mITopBarListener != null) {
            mITopBarListener.onTitleClick();
        }
    }

    public void displayBottom(boolean isShow) {
        // INVISIBLE keeps the line's space in the layout, so hiding it does not change the bar's
        // height.
        findViewById(R.id.bottom_line).setVisibility(isShow ? VISIBLE : INVISIBLE);
    }
}
