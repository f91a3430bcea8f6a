/*
 * Static Android UI helpers: modal alert dialogs built on one shared alert layout, a numeric
 * masked PIN prompt that checks its text on every keystroke, toasts, text measurement, coordinate
 * translation between views, and touch-event checks. For the PIN flow, showCollectData or
 * askCashDrawerPass first opens the soft keyboard and stores its manager in a static field. It
 * then builds an OnTextSubmit that compares the input with a stored password and hands it to
 * showTextEditor, where AlertDlgListener wires the dialog's field and buttons to it and hides the
 * keyboard through the stored manager. Most alert helpers start from createBaseAlert, add buttons,
 * and show the dialog before returning it. The only instance state is a set of reusable Point
 * buffers that each call to translateCoordinates or measureTextCache overwrites.
 */
package com.welverex.android.tablet_generic.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.uis.PrefStore;

import java.text.CharacterIterator;
import java.text.NumberFormat;
import java.text.StringCharacterIterator;
import java.util.Collection;

public final class ViewUtils {
	/**
	 * Error text returned by both password validators; it is public and not final, so assigning it
	 * changes what every later prompt shows.
	 */
	public static String wrongPasswordMessage = "Please input correct admin password";

	/**
	 * Callback contract for showTextEditor: validate runs once when the dialog opens and again on
	 * every text change, submit runs only after validate returned null, and cancel runs when the
	 * dialog is canceled.
	 */
	public interface OnTextSubmit {
		/**
		 * Evaluates text before submission
		 * @param text
		 * @return an error message, null if text is valid
		 */
		String validate(String text);
		/**
		 * Receives the entered text after a successful validation, before the keyboard is hidden
		 * and the dialog dismissed.
		 */
		void submit(String text);
		/**
		 * Reached through the dialog's cancel listener, so both the Cancel button and a back-key
		 * cancel end up here.
		 */
		void cancel();
	}

	/**
	 * Returns a new Point, so later changes to the copy or the source do not affect each other.
	 */
	public static final Point clone(Point point) { return new Point(point.x, point.y); }

	/**
	 * Button listener that only closes the dialog; inform and the title-only showOkDialog
	 * overloads use it as their OK action.
	 */
	static final OnClickListener yeslistener =
		new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		/**
		 * Set by showCollectData and askCashDrawerPass before the editor opens; AlertDlgListener
		 * reads it to hide the keyboard when either dialog button is clicked.
		 */
		private static InputMethodManager imm;

		// for showing keypad
		public static InputMethodManager showKeyPad(Context context) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED toggles the keyboard on even when no view has focus yet; the returned
			// manager is what later hides it.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			return imm;
		}

		// for setting the number count after the decimal
		public static NumberFormat getNumberFormater() {
			NumberFormat formatter = NumberFormat.getInstance();
			// Setting both minimum and maximum to 2 makes every value show exactly two decimals,
			// e.g. 3 becomes "3.00" and 1234.5 becomes "1,234.50" in a US locale, with grouping
			// taken from the default locale.
			formatter.setMaximumFractionDigits(2);
			formatter.setMinimumFractionDigits(2);
			return formatter;
		}

		/**
		 * Prompts for the admin password and calls yesListener only after the text matches the
		 * configured admin password, compared ignoring case.
		 */
		public static void showCollectData(Context context,
				final View.OnClickListener yesListener) {
			imm = showKeyPad(context);
			OnTextSubmit dataListener = new OnTextSubmit() {

				@Override
				public void submit(String text) {
					// The click is delivered with a null View, so yesListener must not rely on its
					// argument.
					yesListener.onClick(null);
				}

				@Override
				public void cancel() {

				}

				@Override
				public String validate(String text) {
					String error = null;
					if (text == null || text.length() == 0) {
						// Empty input returns an empty error string rather than null, which blocks
						// Submit without showing any visible message.
						error = "";
					} else {
						// The password is read again on every keystroke, so a configuration change
						// applies from the next character typed.
						String admin_passw = SessionController.getInstance().config.igroam_admin_password;
						if (!text.equalsIgnoreCase(admin_passw)) {
							error = wrongPasswordMessage;
						}
					}
					return error;
				}
			};

			showTextEditor(
					context,
					IGROAMApplication.getInstance()
					.getString(R.string.ok),
					IGROAMApplication.getInstance()
					.getString(R.string.cancel),
					"Authentication",
					"Admin Password",
					dataListener
					);
		}

		/**
		 * Same flow as showCollectData, but the text is checked against the cash drawer PIN held
		 * in preferences.
		 */
		public static void askCashDrawerPass(Context context,
				final View.OnClickListener yesListener) {
			imm = showKeyPad(context);
			OnTextSubmit dataListener = new OnTextSubmit() {

				@Override
				public void submit(String text) {
					yesListener.onClick(null);
				}

				@Override
				public void cancel() {

				}

				@Override
				public String validate(String text) {
					String error = null;
					if (text == null || text.length() == 0) {
						error = "";
					} else {
						String drawerPassword = PrefStore.getPREF_cashdrawer_password();
						if (!text.equalsIgnoreCase(drawerPassword)) {
							error = wrongPasswordMessage;
						}
					}
					return error;
				}
			};

			showTextEditor(
					context,
					IGROAMApplication.getInstance()
					.getString(R.string.ok),
					IGROAMApplication.getInstance()
					.getString(R.string.cancel),
					"Authentication",
					"Cash Drawer PIN",
					dataListener
					);
		}

		/**
		 * Binds one text-editor dialog to its OnTextSubmit by listening to the field for
		 * revalidation, to both buttons, and to dialog cancel. It looks up its views in the
		 * dialog, so it must be created after setContentView has run.
		 */
		private static class AlertDlgListener implements TextWatcher, View.OnClickListener, OnCancelListener {
			private final EditText edit;
			private final TextView errorText;
			private final OnTextSubmit listener;
			private final Dialog dlg;

			public AlertDlgListener(OnTextSubmit listener, Dialog dlg) {
				edit = dlg.findViewById(R.id.texteditText);
				errorText = dlg.findViewById(R.id.texteditErrorMsg);
				this.listener = listener;
				this.dlg = dlg;

				// Registering the watcher and then validating once makes the error line match the
				// starting text, usually empty, before any typing.
				edit.addTextChangedListener(this);
				((Button) dlg.findViewById(R.id.texteditSubmit)).setOnClickListener(this);
				((Button) dlg.findViewById(R.id.texteditCancel)).setOnClickListener(this);
				dlg.setOnCancelListener(this);

				// validate single time
				validate();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Revalidates after each change, so the error line always reflects the current
				// text.
				validate();
			}

			public String getText() {
				String text = edit.getText().toString();
				if (text == null)
					text = "";
				return text;
			}

			/**
			 * Validates the current text and shows the error message, if any.
			 *
			 * @return true if the text is valid
			 */
			private boolean validate() {
				String text = getText();
				String validate = listener.validate(text);
				// Only null counts as valid; any string, including an empty one, is treated as an
				// error.
				boolean isValid = validate == null;
				if ( ! isValid) {
					errorText.setVisibility(View.VISIBLE);
					errorText.setText(validate);
				} else {
					errorText.setText("");
					// INVISIBLE rather than GONE keeps the error line's space, so the dialog
					// layout does not shift as validity changes.
					errorText.setVisibility(View.INVISIBLE);
				}
				return isValid;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void onClick(View view) {
				// A single listener serves both buttons, so the clicked view's id decides the
				// action.
				switch (view.getId()) {
				case R.id.texteditSubmit: {
					// Submit checks the text again; when it is invalid the click does nothing and
					// the dialog stays open.
					if (validate()) {
						listener.submit(getText());
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						dlg.dismiss();
					}
					break;
				}
				case R.id.texteditCancel: {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					// cancel rather than dismiss, so the dialog's OnCancelListener fires and
					// listener.cancel() runs.
					dlg.cancel();
					break;
				}
				}
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				listener.cancel();
			}
		}

		/**
		 * Builds and shows a Dialog from the enter_emails layout with a numeric, masked field. The
		 * text argument is the caption above the field, and a null button caption keeps the
		 * layout's own label. A null listener throws IllegalArgumentException before any dialog is
		 * created.
		 */
		public static Dialog showTextEditor(Context context,
				String submitButtonCaption,
				String cancelButtonCaption,
				String dialogCaption,
				String text,
				OnTextSubmit listener) {
			if (listener == null)
				throw new IllegalArgumentException("listener is null");
			Dialog dlg = new Dialog(context);
			dlg.setTitle(dialogCaption);
			dlg.setContentView(R.layout.enter_emails);

			EditText texteditText = dlg.findViewById(R.id.texteditText);
			// Digits-only input; the transformation below shows each digit as a mask character.
			texteditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			texteditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			((TextView) dlg.findViewById(R.id.texteditCaption)).setText(text);
			if (submitButtonCaption != null)
				((Button)dlg.findViewById(R.id.texteditSubmit)).setText(submitButtonCaption);
			if (cancelButtonCaption != null)
				((Button)dlg.findViewById(R.id.texteditCancel)).setText(cancelButtonCaption);
			// Being cancelable lets the back key cancel the dialog, which routes to
			// listener.cancel().
			dlg.setCancelable(true);
			// The object registers itself as the dialog's listeners, so the reference does not
			// need to be kept here.
			new AlertDlgListener(listener, dlg);
			dlg.show();
			return dlg;
		}


	/**
	 * Shows msg as a long toast centered on screen in a custom TextView (white 26-size text on
	 * black, 100 pixels tall, 20 pixels side padding), built with the application context so no
	 * Activity is needed.
	 */
	public static void showToast(String msg) {
		Toast toast = new Toast(IGROAMApplication.getInstance().getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(toast.LENGTH_LONG);
		TextView tt = new TextView(IGROAMApplication.getInstance().getApplicationContext());
		tt.setHeight(100);
		tt.setGravity(Gravity.CENTER);
		tt.setBackgroundColor(Color.BLACK);
		tt.setText(msg);
		tt.setPadding(20, 0, 20, 0);
		tt.setTextColor(Color.WHITE);
		tt.setTextSize(26);
		toast.setView(tt);
		toast.show();

	}

	/**
	 * msg is a string resource ID resolved through mainContext.
	 */
	public static void showToast(Context mainContext, int msg){
		Toast toast = Toast.makeText(mainContext,  mainContext.getString(msg),   Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showToastShort(Context mainContext, int msg){
		Toast toast = Toast.makeText(mainContext,  	mainContext.getString(msg),   Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Recycles every bitmap not already recycled, then empties the collection so it keeps no
	 * recycled bitmaps; a null element throws.
	 */
	public static void recycleBitmaps(Collection<Bitmap> bitmaps) {
		for (Bitmap b:bitmaps) {
			if ( ! b.isRecycled())
				b.recycle();
		}
		bitmaps.clear();
	}

	/**
	 * Scratch array reused for each getLocationOnScreen result instead of allocating one per call.
	 */
	final int translatedPoint[] = { 0, 0 };
	/**
	 * Output of translateCoordinates; each call overwrites it, so read it before the next call.
	 */
	public final Point translated = new Point();
	public final Point measuredText = new Point();

	/**
	 * Maps point from view's coordinates to targetView's by adding view's screen origin and
	 * subtracting targetView's. E.g. point (10,5), view at (100,200) and target at (40,50) give
	 * (10+100-40, 5+200-50) = (70,155). A null point starts from the previous translated value,
	 * the same view for both leaves it unchanged, and a null view or target skips that step, so a
	 * null target yields screen coordinates.
	 */
	public void translateCoordinates(Point point, View view, View targetView) {
		if ( point != null ) {
			translated.x = point.x;
			translated.y = point.y;
		}
		if (view != targetView) {
			if (view != null) {
				view.getLocationOnScreen(translatedPoint);
				translated.x += translatedPoint[0];
				translated.y += translatedPoint[1];
			}
			if (targetView != null) {
				targetView.getLocationOnScreen(translatedPoint);
				translated.x -= translatedPoint[0];
				translated.y -= translatedPoint[1];
			}
		}
	}

	/**
	 * The target is view's root view; a null view leaves translated untouched.
	 */
	public void translateCoordinatesToRoot(Point point, View view) {
		if (view != null)
			translateCoordinates(point, view, view.getRootView());
	}

	/**
	 * Returns the line count times the font's full line height (bottom minus top), counting only
	 * explicit newlines and not wrapping. E.g. "a\nb" with top -20 and bottom 5 gives 25 * 2 = 50;
	 * an empty string counts as one row.
	 */
	public static int getTextHeight(Paint paint, String text)
	{
		// Iterate over each character and count line breaks
		CharacterIterator i = new StringCharacterIterator(text);
		// The loop ends only through the return at DONE; a newline bumps rows and falls out of the
		// switch to the next character.
		for (int rows = 1, c = i.current();; c = i.next())
			switch (c)
			{
			default: continue;
			case CharacterIterator.DONE: {
				Paint.FontMetricsInt f = paint.getFontMetricsInt();
				return (f.bottom - f.top) * rows;
			}
			case '\n': rows++;
			}
	}

	public static void measureText(Paint paint, String text, Point point) {
		// The Paint's width for the whole string is cast to int, dropping any fraction.
		point.x = (int)paint.measureText(text);
		point.y = getTextHeight(paint, text);
	}

	/**
	 * Allocating variant for callers that do not keep a Point to reuse.
	 */
	public static Point measureText(Paint paint, String text) {
		Point rv = new Point();
		measureText(paint, text, rv);
		return rv;
	}

	/**
	 * Same measurement written into the shared measuredText field, which each call overwrites.
	 */
	public void measureTextCache(Paint paint, String text) {
		measuredText.x = (int)paint.measureText(text);
		measuredText.y = getTextHeight(paint, text);
	}

	/**
	 * The message comes from a resource ID and uses the builder's standard message area rather
	 * than the custom layout; No cancels through CANCEL.
	 */
	public static AlertDialog showYesNoDialog(Context context, int questionResId,
			OnClickListener yesButtonListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		AlertDialog dlg = builder.setMessage(questionResId).create();
		dlg.setButton(context.getResources().getString(R.string.yes), yesButtonListener);
		dlg.setButton2(context.getResources().getString(R.string.no), CANCEL);
		dlg.show();
		return dlg;
	}
	/**
	 * Inflates alert_view_ok and puts msg into its text view; the dialog is created but not shown,
	 * so callers add buttons and then show it. The title is set only when non-null.
	 */
	public static AlertDialog createBaseAlert(Context context, String msg, String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context)
				.inflate(R.layout.alert_view_ok, null, false);
		TextView messageView = view.findViewById(R.id.text);
		messageView.setText(msg);
		AlertDialog dlg = builder.setView(view).create();
		if(title!=null)
			dlg.setTitle(title);
		return dlg;
	}
	/**
	 * Any negative title_id, as the -1 passed by callers, means no title.
	 */
	public static AlertDialog createBaseAlert(Context context, int msg_id, int title_id){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context)
				.inflate(R.layout.alert_view_ok, null, false);
		TextView messageView = view.findViewById(R.id.text);
		messageView.setText(msg_id);
		AlertDialog dlg = builder.setView(view).create();
		if(title_id>-1)
			dlg.setTitle(title_id);
		return dlg;
	}
	
	// shows the message in the custom alert view
	public static AlertDialog showOkDialog(Context context, String msg, DialogInterface.OnClickListener yesButtonListener){
		// The caller's listener handles OK, and the dialog has no title.
		AlertDialog dlg = ViewUtils.createBaseAlert(context, msg, null);
		dlg.setButton(context.getResources().getString(R.string.ok), yesButtonListener);
		dlg.show();
		return dlg;
	}

	/**
	 * Informational message whose OK button only dismisses.
	 */
	public static AlertDialog inform(Context context, String msg){
	
		AlertDialog dlg = ViewUtils.createBaseAlert(context, msg, null);
		dlg.setButton(context.getResources().getString(R.string.ok), yeslistener);
		dlg.show();
		return dlg;
	}
	
	public static AlertDialog inform(Context context, int msgid){
		AlertDialog dlg = ViewUtils.createBaseAlert(context, msgid, -1);
		dlg.setButton(context.getResources().getString(R.string.ok), yeslistener);
		dlg.show();
		EditText view = new EditText(context);
		view.setText(msgid);
		dlg.setView(view);
		return dlg;
	}

	/**
	 * Uses the builder's standard message area instead of the alert_view_ok layout.
	 */
	public static AlertDialog showOkDialog(Context context, String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dlg = builder.setMessage(msg).create();
		dlg.setButton(context.getResources().getString(R.string.ok), yeslistener);
		dlg.show();
		return dlg;
	}

	public static AlertDialog showOkDialog(Context context, String msg, String title){
		AlertDialog dlg = ViewUtils.createBaseAlert(context, msg, title);
		dlg.setButton(context.getResources().getString(R.string.ok), yeslistener);
		dlg.show();
		return dlg;
	}

	/**
	 * questionResId here is the message text itself, not a resource ID.
	 */
	public static AlertDialog showYesNoDialog(Context context, String questionResId,
			OnClickListener yesButtonListener) {
		AlertDialog dlg = ViewUtils.createBaseAlert(context, questionResId, null);
		dlg.setButton(context.getResources().getString(R.string.yes), yesButtonListener);
		dlg.setButton2(context.getResources().getString(R.string.no), CANCEL);
		dlg.show();
		return dlg;
	}

	public static AlertDialog showYesNoDialog(Context context, String questionResId, String title,
			OnClickListener yesButtonListener) {
		AlertDialog dlg = ViewUtils.createBaseAlert(context, questionResId, title);
		dlg.setButton(context.getResources().getString(R.string.yes), yesButtonListener);
		dlg.setButton2(context.getResources().getString(R.string.no), CANCEL);
		dlg.show();
		return dlg;
	}

	/**
	 * No runs the caller's listener instead of CANCEL, so the caller can react to refusal.
	 */
	public static AlertDialog showYesNoDialogTwoListener(Context context, int questionResId,
			OnClickListener yesButtonListener, OnClickListener cancelButtonListener) {
		AlertDialog dlg = ViewUtils.createBaseAlert(context, questionResId, -1);
		dlg.setButton(context.getResources().getString(R.string.yes), yesButtonListener);
		dlg.setButton2(context.getResources().getString(R.string.no), cancelButtonListener);
		dlg.show();
		return dlg;
	}

	/**
	 * Retry and Cancel each run the caller's listener, letting the caller repeat or abandon an
	 * operation.
	 */
	public static AlertDialog showRetryYesNoDialog(Context context, String questionResId, String title,
			OnClickListener yesButtonListener, OnClickListener cancelButtonListener) {
		AlertDialog dlg = ViewUtils.createBaseAlert(context, questionResId, title);
		dlg.setButton(context.getResources().getString(R.string.retry_button), yesButtonListener);
		dlg.setButton2(context.getResources().getString(R.string.cancel_button), cancelButtonListener);
		dlg.show();
		return dlg;
	}

	/**
	 * Calls cancel rather than dismiss, so any cancel listener on the dialog also runs.
	 */
	public static final OnClickListener CANCEL = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};
	
	/**
	 * Index 0 becomes the positive button and index 1 the negative one; every later index uses the
	 * neutral slot, each replacing the one before. The loop length comes from the listeners, so
	 * buttons needs at least as many entries. Taps outside do not close the dialog.
	 */
	public static AlertDialog showDialogs(Context context, String questionResId, 
			String[] buttons, OnClickListener[] yesButtonListeners) {
		AlertDialog dlg = ViewUtils.createBaseAlert(context, questionResId, null);
		dlg.setCanceledOnTouchOutside(false);

		for(int i = 0; i < yesButtonListeners.length; i++){
			if (i == 0)
				dlg.setButton(buttons[i], 
						yesButtonListeners[i]);
			else if (i == 1)
				dlg.setButton2(buttons[i], 
						yesButtonListeners[i]);
			else 
				dlg.setButton3(buttons[i], 
						yesButtonListeners[i]);
		}
		dlg.show();
		return dlg;
	}

	public static AlertDialog showOkDialog(Context context, int questionResId, 
			OnClickListener yesButtonListener) {
		AlertDialog dlg = ViewUtils.createBaseAlert(context, questionResId, -1);
		dlg.setButton(context.getResources().getString(R.string.ok), yesButtonListener);
		// Not cancelable, so the back key cannot close it and OK is the only way out.
		dlg.setCancelable(false);
		dlg.show();
		return dlg;
	}

	/**
	 * One listener serves all buttons and can tell them apart by the which argument it receives;
	 * captions past index 2 are ignored.
	 */
	public static AlertDialog showDialogs(Context mainActivity, String questionResId,
			String[] buttons, OnClickListener alert_yeslistener) {
		AlertDialog dlg = ViewUtils.createBaseAlert(mainActivity, questionResId, null);
		dlg.setCanceledOnTouchOutside(false);

		for(int i = 0; i < buttons.length; i++){
			if(i==0)
				dlg.setButton(dlg.BUTTON_POSITIVE, buttons[i], alert_yeslistener);
			if(i==1)
				dlg.setButton(dlg.BUTTON_NEGATIVE, buttons[i], alert_yeslistener);
			if(i==2)
				dlg.setButton(dlg.BUTTON_NEUTRAL, buttons[i], alert_yeslistener);
		}
		dlg.show();
		return dlg;
	}

	/**
	 * Same slot rules as the String overload, with captions given as string resource IDs.
	 */
	public static AlertDialog showDialogs(Context context, String questionResId,
			int[] buttons, OnClickListener[] yesButtonListeners) {
		AlertDialog dlg = ViewUtils.createBaseAlert(context, questionResId, null);
		dlg.setCanceledOnTouchOutside(false);

		for(int i = 0; i < yesButtonListeners.length; i++){
			if (i == 0)
				dlg.setButton(context.getResources().getString(buttons[i]),
						yesButtonListeners[i]);
			else if (i == 1)
				dlg.setButton2(context.getResources().getString(buttons[i]),
						yesButtonListeners[i]);
			else
				dlg.setButton3(context.getResources().getString(buttons[i]),
						yesButtonListeners[i]);
		}
		dlg.show();
		return dlg;
	}
	/**
	 * True when the gesture has ended, either by lifting the finger or by a cancel.
	 */
	public static boolean isPenUp( MotionEvent event ){
		int action = event.getAction();
		switch( action ){
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return false;
	}
	/**
	 * True only for a canceled gesture, not a normal lift.
	 */
	public static boolean isCancel( MotionEvent event ){
		int action = event.getAction();
		switch( action ){
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return false;
	}
	/**
	 * Asks the keyboard to show for view; unlike showKeyPad it does not toggle the keyboard and
	 * does not store the manager in the static field.
	 */
	public static void getPopupKeyboard( Activity mainActivity, View view ) {
		InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.showSoftInput( view, 0 );
	}
}
