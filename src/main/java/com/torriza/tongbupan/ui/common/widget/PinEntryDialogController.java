package com.torriza.tongbupan.ui.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvovex.pan.R;

/**
 * The passcode field and its OK button, shown by the delegate's dialog (getView()).
 * <p>
 * Mode 1 (create): the entry gives didCreatePin. Mode 2 (enter) and 16 (enter again): the
 * delegate's verification code gives didEnterCorrectPin, anything else didFailEnteringCorrectPin
 * and mode 16. An empty entry is ignored; the field is cleared after every other OK. The title of
 * the current mode (getTitleForMode) is the field's hint and is available as getTitle().
 */
public class PinEntryDialogController implements View.OnClickListener {

	public static final int MODE_CREATE = 1;
	public static final int MODE_ENTER = 2;
	public static final int MODE_RETRY = 16;

	public interface PinEntryDelegate {
		void didCreatePin(String createdPin);

		void didEnterCorrectPin();

		void didFailEnteringCorrectPin();

		String getTitleForMode(int mode);

		int getMode();

		String getVerificationPin();

		void didFailToCreatePin();

		void setPinEntryDialogController(PinEntryDialogController controller);
	}

	private PinEntryDelegate mDelegate;
	private View mView;
	private EditText mPinEdit;

	private int mMode;

	/**
	 * Takes its starting mode from delegate.getMode(), so set the delegate's mode first.
	 */
	public PinEntryDialogController(Context context, PinEntryDelegate delegate) {
		mDelegate = delegate;
		mView = LayoutInflater.from(context).inflate(R.layout.dialog_pin_entry, null);
		mPinEdit = (EditText) mView.findViewById(R.id.et_pin_entry);
		Button okButton = (Button) mView.findViewById(R.id.btn_pin_entry_ok);
		okButton.setOnClickListener(this);
		mPinEdit.requestFocus();

		delegate.setPinEntryDialogController(this);
		setMode(delegate.getMode());
	}

	/**
	 * The content view for the delegate's dialog.
	 */
	public View getView() {
		return mView;
	}

	/**
	 * Title of the current mode, from the delegate.
	 */
	public String getTitle() {
		return mDelegate.getTitleForMode(mMode);
	}

	private void setMode(int mode) {
		mMode = mode;
		mPinEdit.setHint(getTitle());
	}

	@Override
	public void onClick(View v) {
		String pin = mPinEdit.getText().toString();
		if (pin.length() == 0) {
			return;
		}
		mPinEdit.setText("");
		if (mMode == MODE_CREATE) {
			mDelegate.didCreatePin(pin);
		} else if (pin.equals(mDelegate.getVerificationPin())) {
			mDelegate.didEnterCorrectPin();
		} else {
			setMode(MODE_RETRY);
			mDelegate.didFailEnteringCorrectPin();
		}
	}
}
