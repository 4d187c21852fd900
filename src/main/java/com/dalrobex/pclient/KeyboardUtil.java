/*
 * Drives an in-app KeyboardView that replaces the system soft keyboard for one EditText. The
 * constructor picks layouts by KeyboardType, suppresses system input for the field and installs
 * listener. Each key press then reaches onKey, which edits the text or the cursor, switches
 * layouts, or hides the view and calls the IClick or IVoiceClick callback given to the setters.
 * changeKey and isword flip the letter layout between cases by rewriting its keys in place.
 * showKeyboard and hideKeyboard fade the view in and out.
 */
package com.dalrobex.pclient;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.List;

public class KeyboardUtil
{
	private KeyboardView keyboardView;
	private Keyboard k1;// 字母键盘
	private Keyboard k2;// 数字键盘
	private Keyboard k3;// 省份缩写键盘
	private Keyboard k6;// 大写字母和特殊符号
	private Keyboard k4;// 身份证号
	private Keyboard k5;// 数字的盘
	/**
	 * Tracks the current case of k1; changeKey flips it, and it must stay in step with k1's
	 * rewritten key codes.
	 */
	private boolean isupper = false;// 是否大写
	private AnimationController animationController = null;
	private EditText ed = null;

	public static enum KeyboardType
	{
		CarNumber, IDCard, Number
	};

	// onClick完整的车牌号和按钮被点击后触发的接口
	private IClick onClick;

	// 触发语音接口
	private IVoiceClick onVoiceClick;

	/**
	 * @param act
	 *            传入的Activity
	 * @param ed
	 *            输入框
	 * @param type
	 *            输入框类型
	 * @param keyboardViewResID
	 *            键盘ResId
	 */
	public KeyboardUtil(Activity act, EditText ed, KeyboardType type, int keyboardViewResID)
	{

		this.ed = ed;
		keyboardView = (KeyboardView) act.findViewById(keyboardViewResID);// 获取键盘布局

		keyboardView.setPreviewEnabled(true);// 设置气泡显示

		// Only the layouts for the chosen type are built and the rest stay null; CarNumber opens
		// on the province layout.
		if (type == KeyboardType.CarNumber)
		{
			k1 = new Keyboard(act, MResource.getIdByName(act.getApplication(), "xml", "qwerty"));
			k2 = new Keyboard(act, MResource.getIdByName(act.getApplication(), "xml", "symbols"));
			k3 = new Keyboard(act, MResource.getIdByName(act.getApplication(), "xml", "capital"));
			k6 = new Keyboard(act, MResource.getIdByName(act.getApplication(), "xml", "capital2"));
			keyboardView.setKeyboard(k3);// 设置默认为省份缩写键盘

		} else if (type == KeyboardType.IDCard)
		{
			k4 = new Keyboard(act, MResource.getIdByName(act.getApplication(), "xml", "sfzh"));
			keyboardView.setKeyboard(k4);
		} else if (type == KeyboardType.Number)
		{
			k5 = new Keyboard(act, MResource.getIdByName(act.getApplication(), "xml", "numbers"));
			keyboardView.setKeyboard(k5);

		}

		keyboardView.setEnabled(true);// 设置可用
		keyboardView.setPreviewEnabled(true);// 显示符号的气泡
		keyboardView.setOnKeyboardActionListener(listener);// 按键监听事件
		animationController = new AnimationController();
		// System input is suppressed at construction, so focusing ed brings up only this keyboard.
		hideInputMod(ed, act);
	}

	
	public KeyboardUtil(Activity act, EditText edit, boolean issfzh)
	{
	}

	/**
	 * 返回用户点击键盘上的键值
	 */
	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener()
	{
		public void swipeUp()
		{
		}

		public void swipeRight()
		{
		}

		public void swipeLeft()
		{
		}

		public void swipeDown()
		{
		}

		public void onText(CharSequence text)
		{
		}

		public void onRelease(int primaryCode)
		{
		}

		@Override
		public void onPress(int primaryCode)
		{

		}

		// All edits are made relative to the cursor position read at entry; what each code means
		// comes from the XML key layouts.
		public void onKey(int primaryCode, int[] keyCodes)
		{
			Editable editable = ed.getText();
			int start = ed.getSelectionStart();// 记录光标的位置
			char[] sh = "京沪津新甘渝黑吉青鲁晋皖鄂湘苏川贵云桂藏浙赣粤闽台琼港澳陕宁豫辽蒙冀"
					.toCharArray();// 省份缩写
			// shcode is taken before primaryCode is rewritten to 300, so the offset survives: code
			// 197 gives index 0 (京) and 230 gives index 33 (冀), the last of the 34 characters.
			int shcode = primaryCode - 197;// 省份缩写在keyCodes的code值范围[197:230]
			if (primaryCode >= 197 && primaryCode <= 230)
			{// 如果primaryCode在其之间就当做其是省份缩写处理（转成300）
				primaryCode = 300;
			}

			switch (primaryCode)
			{
			// Shift toggles the case of k1 and then shows it, so pressing it twice returns to
			// lower case.
			case Keyboard.KEYCODE_SHIFT:// 大小写切换
				changeKey();
				keyboardView.setKeyboard(k1);
				break;

			case Keyboard.KEYCODE_DELETE:// 回退
				if (editable != null && editable.length() > 0)
				{
					// Removes the character before the cursor; nothing happens when the cursor is
					// at 0.
					if (start > 0)
					{
						editable.delete(start - 1, start);
					}
				}
				break;

			case 57418:// 小键盘光标左移动到开头
				if (start > 0)
				{
					ed.setSelection(0);
				}
				break;

			case 57419:// 小键盘光标左移
				if (start > 0)
				{
					ed.setSelection(start - 1);
				}

				break;

			case 57421:// 小键盘光标右移
				if (start < ed.length())
				{
					ed.setSelection(start + 1);
				}
				break;

			case 57422:// 小键盘光标右移动到末尾
				if (start < editable.length())
				{
					ed.setSelection(editable.length());
				}
				break;

			case 57423:// 清空输入框
				ed.setText("");
				break;

			case 57424:// 隐藏键盘
				hideKeyboard();
				break;

			// Unlike shift, this key only ever forces upper case: changeKey runs only while
			// isupper is false.
			case -7:
				// 跳到字母键盘并切换为大写
				keyboardView.setKeyboard(k1);
				if (isupper == false)
				{
					changeKey();
				}
				break;

			case -8:// 字母与数字跳转
				keyboardView.setKeyboard(k2);
				break;

			case -9:// 跳到省份缩写键盘
				keyboardView.setKeyboard(k3);
				break;

			case -3:// 隐藏键盘
				hideKeyboard();
				if (onClick != null)
				{
					onClick.OnKeyCompleteClick();

				}
				break;

			case -10:
				// 跳到大写字母和特殊符号键盘
				keyboardView.setKeyboard(k6);
				break;

			case -4:// 触发语音识别

				hideKeyboard();
				if (onVoiceClick != null)
				{
					onVoiceClick.OnKeyVoiceClick();
				}
				break;
			// Codes 231 and 232 replace the whole field with that key's label from the current
			// layout and put the cursor at the end.
			case 232:
				String newText = getLabel(primaryCode);
				ed.setText(newText);
				ed.setSelection(newText.length());
				break;
			case 231:
				newText = getLabel(primaryCode);
				ed.setText(newText);
				ed.setSelection(newText.length());
				break;
			// A province key also replaces the whole field; for example, code 198 sets the text to
			// 沪.
			case 300:
				newText = Character.toString(sh[shcode]);
				ed.setText(newText);
				ed.setSelection(newText.length());
				break;
			default:

				// Any other code is inserted at the cursor as a character; for example, 65 inserts
				// A.
				editable.insert(start, Character.toString((char) primaryCode));
				break;
			}

		}
	};

	/**
	 * 根据键盘上的code值获取lable值
	 * 
	 * @param code
	 */
	private String getLabel(int code)
	{
		// Returns the label of the first key in the visible layout whose first code equals code,
		// or an empty string when no key matches.
		String ret = "";
		List<Keyboard.Key> keys = keyboardView.getKeyboard().getKeys();
		for (Keyboard.Key key : keys)
		{
			if (key.codes.length > 0)
			{
				if (key.codes[0] == code)
				{
					ret = key.label.toString();
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * 重新定义的键盘完成事件
	 * 
	 * @param _iClick
	 *            接口对象
	 */
	public void setOnMyClickListener(IClick _iClick)
	{
		onClick = _iClick;
	}

	/**
	 * 重新定义的语音键盘事件事件
	 * 
	 * @param _iVoiceClick
	 *            接口对象
	 */
	public void setOnMyVoiceClickListener(IVoiceClick _iVoiceClick)
	{
		onVoiceClick = _iVoiceClick;
	}

	/**
	 * 键盘完成事件的接口（带接口方法）
	 * 
	 */
	public interface IClick
	{
		void OnKeyCompleteClick();
	}

	/**
	 * 触发语音事件接口（带接口方法）
	 * 
	 */
	public interface IVoiceClick
	{
		void OnKeyVoiceClick();
	}

	/**
	 * 隐藏系统键盘
	 */
	public void hideInputMod(EditText et, Activity act)
	{
		// On API level 10 and below, clearing the input type suppresses the system keyboard. Later
		// levels hide the window's soft input and use reflection to turn off showing it on focus.
		if (android.os.Build.VERSION.SDK_INT <= 10)
		{
			et.setInputType(InputType.TYPE_NULL);
		} else
		{
			act.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try
			{
				Class<EditText> cls = EditText.class;
				Method setSoftInputShownOnFocus;
				Method[] mets = cls.getMethods();
				Method mset = null;
				// Whichever of the two method names appears last in getMethods order is invoked
				// with false; any reflection failure is only logged.
				for (int i = 0; i < mets.length; i++)
				{
					if (mets[i].getName().equals("setShowSoftInputOnFocus"))
					{
						mset = mets[i];
					}
					else if (mets[i].getName().equals("setSoftInputShownOnFocus"))
					{
						mset = mets[i];
					}
				}
				if (mset != null)
				{
					setSoftInputShownOnFocus = mset;
					setSoftInputShownOnFocus.setAccessible(true);
					setSoftInputShownOnFocus.invoke(et, false);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}

	}

	/**
	 * 切换大小写从ACSII码切换
	 */
	private void changeKey()
	{
		// Upper and lower ASCII letters differ by 32, so a key labelled a with code 97 becomes A
		// with code 65, and back again; only keys whose label passes isword change.
		List<Keyboard.Key> keylist = k1.getKeys();
		if (isupper)
		{// 大写切换小写
			isupper = false;
			for (Keyboard.Key key : keylist)
			{
				if (key.label != null && isword(key.label.toString()))
				{
					key.label = key.label.toString().toLowerCase();
					key.codes[0] = key.codes[0] + 32;
				}
			}

		} else
		{// 小写切换大写
			isupper = true;
			for (Keyboard.Key key : keylist)
			{
				if (key.label != null && isword(key.label.toString()))
				{
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0] - 32;
				}
			}
		}
	}

	// 打开键盘
	public void showKeyboard()
	{
		// Does nothing when the view is already visible; otherwise it fades the view in, passing
		// 500 and 50 to AnimationController, and shows it.
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE)
		{
			animationController.fadeIn(keyboardView, 500, 50);
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	// 隐藏键盘
	public void hideKeyboard()
	{
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE)
		{
			animationController.fadeOut(keyboardView, 500, 50);
			keyboardView.setVisibility(View.GONE);
		}
	}

	// 键盘显示隐藏状态
	public int KeyboardIsShowing()
	{
		// Returns the raw View visibility constant (VISIBLE, INVISIBLE or GONE), not a boolean.
		return keyboardView.getVisibility();
	}

	/**
	 * 判断是否英文字符
	 * 
	 * @param str
	 */
	private boolean isword(String str)
	{
		// True when the lowercased text is found in the alphabet string, so a single letter of
		// either case qualifies and digits or symbols do not.
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		if (wordstr.indexOf(str.toLowerCase()) > -1)
		{
			return true;
		}
		return false;
	}
}
