/*
 * Binds a letter panel and a number panel to one click listener and turns each tap into either an
 * edit of one EditText's text or an empty message to a Handler. The constructor stores the
 * EditText's Editable once and then wires every key, the number panel first. Each click first
 * records the cursor position in start. A switch on the view id then picks an insert, a
 * one-character delete, a full clear, a case toggle or a message. Apart from start, the only state
 * that changes after construction is upperCase, together with the letter labels that
 * toggleLetterCase rewrites.
 */
package cn.meltatra.qimxsrcf.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import veldalor.f.cn.R;

/**
 * Routes every key of a custom on-screen keyboard into one EditText. Letter and number keys insert
 * their own button label at the cursor. Search keys post mHandlerCode to mHandler, the hide
 * key posts 22, and the ABC and 123 keys post 21 and 20 to switch to the letter or number panel.
 * All views are looked up inside mKeyBoardView, so its layout must contain every id used below.
 */
public class KeyboardUtil implements View.OnClickListener {

	/**
	 * Letter-panel keys. Their labels are not just for display: onClick reads each label back as
	 * the text to insert, so changing a label changes what the key types.
	 */
	private Button eng_key_Search, eng_key_A, eng_key_B, eng_key_C, eng_key_D, eng_key_E, eng_key_F, eng_key_G,
			eng_key_H, eng_key_I, eng_key_J, eng_key_K, eng_key_L, eng_key_M, eng_key_N, eng_key_O, eng_key_P,
			eng_key_Q, eng_key_R, eng_key_S, eng_key_T, eng_key_U, eng_key_V, eng_key_W, eng_key_X, eng_key_Y,
			eng_key_Z, eng_key_123, eng_key_Space;
	/**
	 * Shift and Del are cast as RelativeLayout containers rather than Buttons, so the layout must
	 * declare them with that type or construction fails with a ClassCastException.
	 */
	private RelativeLayout eng_key_Shift, eng_key_Del;

	/**
	 * Number-panel keys. Every digit key, including the ones named with three digits, inserts its
	 * whole layout-given label, however many characters that label has.
	 */
	private Button num_key_600, num_key_601, num_key_000, num_key_002, num_key_300, num_key_0, num_key_1, num_key_2,
			num_key_3, num_key_4, num_key_5, num_key_6, num_key_7, num_key_8, num_key_9, num_key_abc, num_key_hide,
			num_key_clear, num_key_search;
	private RelativeLayout num_key_del;

	/**
	 * Root view searched by every findViewById call in the init methods; it must hold its inflated
	 * children before they run.
	 */
	private MyKeyBoradView mKeyBoardView = null;
	/**
	 * Refreshed from the EditText's selection start on every click, before any branch runs.
	 * insertText and deleteText both act at this position.
	 */
	private int start;
	private EditText mEditText;
	/**
	 * Captured once from mEditText in the constructor. Insert, delete and clear all act on this
	 * object, while the cursor is read from mEditText on each click.
	 */
	private Editable editable;
	/**
	 * Receives only empty messages from the search, panel-switch and hide keys; what happens next
	 * is decided by the Handler's owner.
	 */
	private Handler mHandler;
	/**
	 * false means the letter keys show lower case, true means upper case. It is flipped only by
	 * toggleLetterCase.
	 */
	private Boolean upperCase = false;
	/**
	 * Code sent by both search keys. The receiver can tell a search apart from the panel-switch
	 * and hide keys only if this value differs from 20, 21 and 22.
	 */
	private int mHandlerCode;
	/**
	 * Read only during init, to label both search buttons; the buttons are not relabelled later.
	 */
	private String mSearchText;

	/**
	 * Stores the collaborators, then looks up and wires every key at once, so mKeyBoardView must
	 * already contain all key views.
	 */
	public KeyboardUtil(Activity aty, Context context, EditText mEditText,Handler mHandler, MyKeyBoradView mKeyBoardView, int mHandlerCode,String searchText) {
		this.mEditText = mEditText;
		this.mHandler = mHandler;
		this.mHandlerCode = mHandlerCode;
		this.mKeyBoardView = mKeyBoardView;
		this.editable = mEditText.getText();
		// Must be assigned before the init calls below, since both set the search buttons' text
		// from it; assigning it later would pass null to setText.
		this.mSearchText=searchText;
		initNumResource();
		initEngResource();
	}

	/**
	 * Looks up each number-panel view by id and registers this object as its listener. A missing
	 * id makes findViewById return null, and the next call then throws.
	 */
	private void initNumResource() {
		num_key_600 = (Button) mKeyBoardView.findViewById(R.id.num_key_600);
		num_key_600.setOnClickListener(this);
		num_key_601 = (Button) mKeyBoardView.findViewById(R.id.num_key_601);
		num_key_601.setOnClickListener(this);
		num_key_000 = (Button) mKeyBoardView.findViewById(R.id.num_key_000);
		num_key_000.setOnClickListener(this);
		num_key_002 = (Button) mKeyBoardView.findViewById(R.id.num_key_002);
		num_key_002.setOnClickListener(this);
		num_key_300 = (Button) mKeyBoardView.findViewById(R.id.num_key_300);
		num_key_300.setOnClickListener(this);
		num_key_0 = (Button) mKeyBoardView.findViewById(R.id.num_key_0);
		num_key_0.setOnClickListener(this);
		num_key_1 = (Button) mKeyBoardView.findViewById(R.id.num_key_1);
		num_key_1.setOnClickListener(this);
		num_key_2 = (Button) mKeyBoardView.findViewById(R.id.num_key_2);
		num_key_2.setOnClickListener(this);
		num_key_3 = (Button) mKeyBoardView.findViewById(R.id.num_key_3);
		num_key_3.setOnClickListener(this);
		num_key_4 = (Button) mKeyBoardView.findViewById(R.id.num_key_4);
		num_key_4.setOnClickListener(this);
		num_key_5 = (Button) mKeyBoardView.findViewById(R.id.num_key_5);
		num_key_5.setOnClickListener(this);
		num_key_6 = (Button) mKeyBoardView.findViewById(R.id.num_key_6);
		num_key_6.setOnClickListener(this);
		num_key_7 = (Button) mKeyBoardView.findViewById(R.id.num_key_7);
		num_key_7.setOnClickListener(this);
		num_key_8 = (Button) mKeyBoardView.findViewById(R.id.num_key_8);
		num_key_8.setOnClickListener(this);
		num_key_9 = (Button) mKeyBoardView.findViewById(R.id.num_key_9);
		num_key_9.setOnClickListener(this);
		num_key_del = (RelativeLayout) mKeyBoardView.findViewById(R.id.num_key_del);
		num_key_del.setOnClickListener(this);
		num_key_hide = (Button) mKeyBoardView.findViewById(R.id.num_key_hide);
		num_key_hide.setOnClickListener(this);
		num_key_clear = (Button) mKeyBoardView.findViewById(R.id.num_key_clear);
		num_key_clear.setOnClickListener(this);
		num_key_abc = (Button) mKeyBoardView.findViewById(R.id.num_key_abc);
		num_key_abc.setOnClickListener(this);
		num_key_search = (Button) mKeyBoardView.findViewById(R.id.num_key_search);
		num_key_search.setText(mSearchText);
		num_key_search.setOnClickListener(this);
	}

	/**
	 * Same wiring for the letter panel. Letter labels are left as the layout defines them, so the
	 * starting case comes from the layout while upperCase starts as false.
	 */
	private void initEngResource() {
		eng_key_A = (Button) mKeyBoardView.findViewById(R.id.eng_key_A);
		eng_key_A.setOnClickListener(this);
		eng_key_B = (Button) mKeyBoardView.findViewById(R.id.eng_key_B);
		eng_key_B.setOnClickListener(this);
		eng_key_C = (Button) mKeyBoardView.findViewById(R.id.eng_key_C);
		eng_key_C.setOnClickListener(this);
		eng_key_D = (Button) mKeyBoardView.findViewById(R.id.eng_key_D);
		eng_key_D.setOnClickListener(this);
		eng_key_E = (Button) mKeyBoardView.findViewById(R.id.eng_key_E);
		eng_key_E.setOnClickListener(this);
		eng_key_F = (Button) mKeyBoardView.findViewById(R.id.eng_key_F);
		eng_key_F.setOnClickListener(this);
		eng_key_G = (Button) mKeyBoardView.findViewById(R.id.eng_key_G);
		eng_key_G.setOnClickListener(this);

		eng_key_H = (Button) mKeyBoardView.findViewById(R.id.eng_key_H);
		eng_key_H.setOnClickListener(this);
		eng_key_I = (Button) mKeyBoardView.findViewById(R.id.eng_key_I);
		eng_key_I.setOnClickListener(this);
		eng_key_J = (Button) mKeyBoardView.findViewById(R.id.eng_key_J);
		eng_key_J.setOnClickListener(this);
		eng_key_K = (Button) mKeyBoardView.findViewById(R.id.eng_key_K);
		eng_key_K.setOnClickListener(this);
		eng_key_L = (Button) mKeyBoardView.findViewById(R.id.eng_key_L);
		eng_key_L.setOnClickListener(this);

		eng_key_M = (Button) mKeyBoardView.findViewById(R.id.eng_key_M);
		eng_key_M.setOnClickListener(this);
		eng_key_N = (Button) mKeyBoardView.findViewById(R.id.eng_key_N);
		eng_key_N.setOnClickListener(this);
		eng_key_O = (Button) mKeyBoardView.findViewById(R.id.eng_key_O);
		eng_key_O.setOnClickListener(this);
		eng_key_P = (Button) mKeyBoardView.findViewById(R.id.eng_key_P);
		eng_key_P.setOnClickListener(this);

		eng_key_Q = (Button) mKeyBoardView.findViewById(R.id.eng_key_Q);
		eng_key_Q.setOnClickListener(this);
		eng_key_R = (Button) mKeyBoardView.findViewById(R.id.eng_key_R);
		eng_key_R.setOnClickListener(this);
		eng_key_S = (Button) mKeyBoardView.findViewById(R.id.eng_key_S);
		eng_key_S.setOnClickListener(this);
		eng_key_T = (Button) mKeyBoardView.findViewById(R.id.eng_key_T);
		eng_key_T.setOnClickListener(this);
		eng_key_U = (Button) mKeyBoardView.findViewById(R.id.eng_key_U);
		eng_key_U.setOnClickListener(this);
		eng_key_V = (Button) mKeyBoardView.findViewById(R.id.eng_key_V);
		eng_key_V.setOnClickListener(this);
		eng_key_W = (Button) mKeyBoardView.findViewById(R.id.eng_key_W);
		eng_key_W.setOnClickListener(this);
		eng_key_X = (Button) mKeyBoardView.findViewById(R.id.eng_key_X);
		eng_key_X.setOnClickListener(this);
		eng_key_Y = (Button) mKeyBoardView.findViewById(R.id.eng_key_Y);
		eng_key_Y.setOnClickListener(this);
		eng_key_Z = (Button) mKeyBoardView.findViewById(R.id.eng_key_Z);
		eng_key_Z.setOnClickListener(this);
		eng_key_Shift = (RelativeLayout) mKeyBoardView.findViewById(R.id.eng_key_Shift);
		eng_key_Shift.setOnClickListener(this);
		eng_key_Del = (RelativeLayout) mKeyBoardView.findViewById(R.id.eng_key_Del);
		eng_key_Del.setOnClickListener(this);
		eng_key_123 = (Button) mKeyBoardView.findViewById(R.id.eng_key_123);
		eng_key_123.setOnClickListener(this);
		eng_key_Space = (Button) mKeyBoardView.findViewById(R.id.eng_key_Space);
		eng_key_Space.setOnClickListener(this);
		eng_key_Search = (Button) mKeyBoardView.findViewById(R.id.eng_key_Search);
		eng_key_Search.setText(mSearchText);
		eng_key_Search.setOnClickListener(this);

	}

	/**
	 * Inserts at the position captured by the current onClick rather than re-reading the cursor.
	 * For text "ab" with the cursor at 1, inserting "X" gives "aXb".
	 */
	private void insertText(String text) {
		Log.i("YUNCUNCHU", "start==" + start);
		editable.insert(start, text);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so that insertText and deleteText see the cursor as it was at the
		// moment of the tap. Only the selection start is used, so when a range is selected, text
		// goes in before the range and nothing in it is replaced.
		start = mEditText.getSelectionStart();
		switch (v.getId()) {
		case R.id.eng_key_Q:
			// Each letter key inserts the button's current label. That label is what toggleLetterCase
			// changes, so the case of the inserted letter follows the shift state.
			insertText(eng_key_Q.getText().toString());
			break;
		case R.id.eng_key_W:
			insertText(eng_key_W.getText().toString());
			break;
		case R.id.eng_key_E:
			insertText(eng_key_E.getText().toString());
			break;
		case R.id.eng_key_R:
			insertText(eng_key_R.getText().toString());
			break;
		case R.id.eng_key_T:
			insertText(eng_key_T.getText().toString());
			break;
		case R.id.eng_key_Y:
			insertText(eng_key_Y.getText().toString());
			break;
		case R.id.eng_key_U:
			insertText(eng_key_U.getText().toString());
			break;
		case R.id.eng_key_I:
			insertText(eng_key_I.getText().toString());
			break;
		case R.id.eng_key_O:
			insertText(eng_key_O.getText().toString());
			break;
		case R.id.eng_key_P:
			insertText(eng_key_P.getText().toString());
			break;
		case R.id.eng_key_A:
			insertText(eng_key_A.getText().toString());
			break;
		case R.id.eng_key_S:
			insertText(eng_key_S.getText().toString());
			break;
		case R.id.eng_key_D:
			insertText(eng_key_D.getText().toString());
			break;
		case R.id.eng_key_F:
			insertText(eng_key_F.getText().toString());
			break;
		case R.id.eng_key_G:
			insertText(eng_key_G.getText().toString());
			break;
		case R.id.eng_key_H:
			insertText(eng_key_H.getText().toString());
			break;
		case R.id.eng_key_J:
			insertText(eng_key_J.getText().toString());
			break;
		case R.id.eng_key_K:
			insertText(eng_key_K.getText().toString());
			break;
		case R.id.eng_key_L:
			insertText(eng_key_L.getText().toString());
			break;
		case R.id.eng_key_Shift:
			toggleLetterCase();
			break;
		case R.id.eng_key_Z:
			insertText(eng_key_Z.getText().toString());
			break;
		case R.id.eng_key_X:
			insertText(eng_key_X.getText().toString());
			break;
		case R.id.eng_key_C:
			insertText(eng_key_C.getText().toString());
			break;
		case R.id.eng_key_V:
			insertText(eng_key_V.getText().toString());
			break;
		case R.id.eng_key_B:
			insertText(eng_key_B.getText().toString());
			break;
		case R.id.eng_key_N:
			insertText(eng_key_N.getText().toString());
			break;
		case R.id.eng_key_M:
			insertText(eng_key_M.getText().toString());
			break;
		case R.id.eng_key_Del:
			deleteText();
			break;
		case R.id.eng_key_Space:
			// Space inserts a fixed blank rather than the button's label, so that label can be
			// anything.
			insertText(" ");
			break;
		case R.id.eng_key_Search:
			// Search leaves the text alone and hands the action to the Handler; the message is
			// handled later on the Handler's thread, not during this click.
			mHandler.sendEmptyMessage(mHandlerCode);
			break;
		case R.id.eng_key_123:
			mHandler.sendEmptyMessage(20);
			break;
		case R.id.num_key_600:
			insertText(num_key_600.getText().toString());
			break;
		case R.id.num_key_601:
			insertText(num_key_601.getText().toString());
			break;
		case R.id.num_key_000:
			insertText(num_key_000.getText().toString());
			break;
		case R.id.num_key_002:
			insertText(num_key_002.getText().toString());
			break;
		case R.id.num_key_300:
			insertText(num_key_300.getText().toString());
			break;
		case R.id.num_key_1:
			insertText(num_key_1.getText().toString());
			break;
		case R.id.num_key_4:
			insertText(num_key_4.getText().toString());
			break;
		case R.id.num_key_7:
			insertText(num_key_7.getText().toString());
			break;
		case R.id.num_key_2:
			insertText(num_key_2.getText().toString());
			break;
		case R.id.num_key_5:
			insertText(num_key_5.getText().toString());
			break;
		case R.id.num_key_8:
			insertText(num_key_8.getText().toString());
			break;
		case R.id.num_key_3:
			insertText(num_key_3.getText().toString());
			break;
		case R.id.num_key_6:
			insertText(num_key_6.getText().toString());
			break;
		case R.id.num_key_9:
			insertText(num_key_9.getText().toString());
			break;
		case R.id.num_key_del:
			deleteText();
			break;
		case R.id.num_key_hide:

			mHandler.sendEmptyMessage(22);
			break;
		case R.id.num_key_clear:
			// Empties the whole text regardless of the cursor; start is not used and no message is
			// sent.
			editable.clear();
			break;
		case R.id.num_key_0:
			insertText(num_key_0.getText().toString());
			break;
		case R.id.num_key_search:
			mHandler.sendEmptyMessage(mHandlerCode);
			break;
		case R.id.num_key_abc:
			mHandler.sendEmptyMessage(21);
			break;

		// Any other view id is ignored.
		default:
			break;
		}
	}

	// 字母大小写切换
	private void toggleLetterCase() {
		// Rewrites all 26 letter labels in one direction and flips upperCase. The flag, not the
		// current labels, picks the direction. If the layout starts with capital labels, the first
		// Shift press sets capitals again and only the second one lowers them.
		if (upperCase == false) {
			eng_key_A.setText("A");
			eng_key_B.setText("B");
			eng_key_C.setText("C");
			eng_key_D.setText("D");
			eng_key_E.setText("E");
			eng_key_F.setText("F");
			eng_key_G.setText("G");
			eng_key_H.setText("H");
			eng_key_I.setText("I");
			eng_key_J.setText("J");
			eng_key_K.setText("K");
			eng_key_L.setText("L");
			eng_key_M.setText("M");
			eng_key_N.setText("N");
			eng_key_O.setText("O");
			eng_key_P.setText("P");
			eng_key_Q.setText("Q");
			eng_key_R.setText("R");
			eng_key_S.setText("S");
			eng_key_T.setText("T");
			eng_key_U.setText("U");
			eng_key_V.setText("V");
			eng_key_W.setText("W");
			eng_key_X.setText("X");
			eng_key_Y.setText("Y");
			eng_key_Z.setText("Z");
			upperCase = true;
		} else {
			eng_key_A.setText("a");
			eng_key_B.setText("b");
			eng_key_C.setText("c");
			eng_key_D.setText("d");
			eng_key_E.setText("e");
			eng_key_F.setText("f");
			eng_key_G.setText("g");
			eng_key_H.setText("h");
			eng_key_I.setText("i");
			eng_key_J.setText("j");
			eng_key_K.setText("k");
			eng_key_L.setText("l");
			eng_key_M.setText("m");
			eng_key_N.setText("n");
			eng_key_O.setText("o");
			eng_key_P.setText("p");
			eng_key_Q.setText("q");
			eng_key_R.setText("r");
			eng_key_S.setText("s");
			eng_key_T.setText("t");
			eng_key_U.setText("u");
			eng_key_V.setText("v");
			eng_key_W.setText("w");
			eng_key_X.setText("x");
			eng_key_Y.setText("y");
			eng_key_Z.setText("z");
			upperCase = false;
		}
	}

	private void deleteText() {
		// Removes the single character just before the captured cursor. With "abc" and the cursor
		// at 2, delete(1, 2) drops "b" and leaves "ac". On empty text nothing changes.
		Log.i("YUNCUNCHU", "start==" + start + "------editable.length()"+ editable.length());
		if (editable != null && editable.length() > 0) {
			// start is 0 at the beginning of the text, and getSelectionStart gives -1 when there
			// is no cursor; both fail this check, so delete never gets a negative index.
			if (start > 0) {
				editable.delete(start - 1, start);
			}
		}
	}
}
