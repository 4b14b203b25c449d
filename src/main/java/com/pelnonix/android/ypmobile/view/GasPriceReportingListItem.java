package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.ypmobile.data.GasPricesRanking;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.gas.GasPriceView;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

/**
 * Container for a Gas Price Report listItem.
 */
public class GasPriceReportingListItem extends RelativeLayout implements View.OnClickListener,
        TextWatcher,TextView.OnEditorActionListener {

    public EditText mEditText;
    private GasStation mStation;
    private String mGrade;
    private View.OnClickListener mOnClickListener;
    private Context mContext;

    public GasPriceReportingListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflate(context, R.layout.listitem_gas_price_report, this);
    }

    /**
     * Method that will be used for data binding the view
     * @param station
     * @param geoPricing
     * @param grade
     * @param onClickListener
     */
    public void setData(GasStation station, GasPricesRanking geoPricing, String grade, View.OnClickListener onClickListener) {
        // setData must run before any click or typing, since onClick and onTextChanged call this
        // listener without a null check.
        mOnClickListener = onClickListener;
        mStation = station;
        mGrade = grade;
        findViewById(R.id.gas_price_report_inaccurate).setOnClickListener(this);
        findViewById(R.id.gas_price_report_correct).setOnClickListener(this);
        findViewById(R.id.gas_price_layout).setOnClickListener(this);

        //Left label for gas screen
        TextView gradeText = (TextView) findViewById(R.id.mip_gas_grade);
        gradeText.setText(UIUtil.capitalize(grade));

        //Report price view
        GasPriceView priceView = (GasPriceView) findViewById(R.id.mip_gas_price);
        priceView.setPrice(station.getPrice(grade));

        // A zero price gets rank 3 and is checked before the cutoffs; otherwise the best cutoff is
        // tested before the good one.
        if(station.getPrice(grade) == 0.0)
            priceView.setRank(3);
        else if(station.getPrice(grade) <= geoPricing.getBestCutoff(grade)) {
            priceView.setRank(2);
        } else if(station.getPrice(grade) <= geoPricing.getGoodCutoff(grade)) {
            priceView.setRank(1);
        } else {
            priceView.setRank(0);
        }

        mEditText = ((EditText) findViewById(R.id.newly_reported_gas_price_edit_text));
        mEditText.addTextChangedListener(this);
        mEditText.setOnEditorActionListener(this);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);

        //Reset the cursor to last position.
        mEditText.setOnKeyListener((view, i, keyEvent) -> {
            // Moves the cursor to the end on every key and returns false so the key is still
            // handled; the formatter expects digits to be appended at the end.
            mEditText.setSelection(mEditText.getText().length());
            return false;
        });


        //Handle focusChange to add the decimal place.
        mEditText.setOnFocusChangeListener((view, isFocused) -> {
            // On losing focus, a nonzero entry shows the fraction and check mark; an empty or zero
            // entry restores the price view and both buttons and hides the edit box. The text is
            // parsed only after the empty check.
            if (!isFocused) {
                if((!mEditText.getText().toString().isEmpty()) && Double.parseDouble(mEditText.getText().toString()) != 0.0) {
                    findViewById(R.id.gas_report_fraction).setVisibility(VISIBLE);
                    findViewById(R.id.gas_price_correct_check_mark).setVisibility(VISIBLE);
                }
                else {
                    findViewById(R.id.gas_price_report_inaccurate).setVisibility(VISIBLE);
                    findViewById(R.id.gas_price_report_correct).setVisibility(VISIBLE);
                    findViewById(R.id.mip_gas_price).setVisibility(VISIBLE);
                    findViewById(R.id.gas_report_fraction).setVisibility(GONE);
                    findViewById(R.id.gas_price_correct_check_mark).setVisibility(GONE);
                    mEditText.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Onclick function to capture onclick events on included elements.
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Tapping "inaccurate" or the price itself switches to editing; "correct" stores the
        // listed price as the tag.
        if(v.getId() == R.id.gas_price_report_inaccurate || v.getId() == R.id.gas_price_layout) {
            findViewById(R.id.gas_price_report_inaccurate).setVisibility(GONE);
            findViewById(R.id.gas_price_report_correct).setVisibility(GONE);
            findViewById(R.id.mip_gas_price).setVisibility(GONE);
            findViewById(R.id.gas_price_correct_check_mark).setVisibility(GONE);
            mEditText.setVisibility(VISIBLE);

            //Reset the edittextbox.
            mEditText.requestFocus();
            // Focus first, then reset: setText("0") runs onTextChanged, which turns it into
            // "0.00". The tag is cleared afterwards, and zero never sets one.
            mEditText.setText("0");

            //Clear the tag, it is set again once a price is entered.
            setTag(null);
            showKeyboard();
        } else if(v.getId() == R.id.gas_price_report_correct) {
            findViewById(R.id.gas_price_report_inaccurate).setVisibility(GONE);
            findViewById(R.id.gas_price_report_correct).setVisibility(GONE);
            findViewById(R.id.gas_price_correct_check_mark).setVisibility(VISIBLE);
            // The tag holds a Double whether the price is confirmed here or typed.
            setTag((Double) mStation.getPrice(mGrade));
        }
        // Every click is forwarded, including the ones handled above.
        mOnClickListener.onClick(v);
    }

    /**
     * Format the text to make more sense.
     *
     * @param charSequence CharSequence
     * @param i int
     * @param i1 int
     * @param i2 int
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // only format until the string matches the pattern
        if(!charSequence.toString().matches("^(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})")) {
            // Text already in the form "d.dd" is left alone. This check also ends the recursion,
            // since the setText calls below run this method again.
            String userInput = "" + charSequence.toString().replaceAll("[^\\d]", "");
            StringBuilder cashAmountBuilder = new StringBuilder(userInput);
            //A hack to ensure that we are always dealing with three digit numbers.
            // 1. Remove leading zeroes
            while(cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                cashAmountBuilder.deleteCharAt(0);
            }
            // 2. Add leading zeroes.
            while(cashAmountBuilder.length() < 3)
                cashAmountBuilder.insert(0, '0');

            // 3. Insert a period after the first digit.
            cashAmountBuilder.insert(1, '.');
            // Example, starting from "0.00" with the cursor at the end: typing 3 gives "0.003",
            // digits "0003", stripped to "003", shown as "0.03"; typing 4 then gives "0.34", and
            // typing 9 gives "3.49".
            Double amount = Double.parseDouble(cashAmountBuilder.toString());

            if(amount < 1) {
                // From 0.10 up to 0.99 the check mark shows and a click on the correct button is
                // forwarded to the listener.
                if(amount >= 0.1 ) {
                    findViewById(R.id.gas_price_correct_check_mark).setVisibility(VISIBLE);
                    mOnClickListener.onClick(findViewById(R.id.gas_price_report_correct));
                }
                mEditText.setText(cashAmountBuilder.toString());
                Selection.setSelection(mEditText.getText(), cashAmountBuilder.toString().length());
                findViewById(R.id.gas_report_fraction).setVisibility(GONE);
            }
            else {
                // Amounts of 1 or more keep only four characters, "d.dd", so any extra digit is
                // dropped from the text.
                cashAmountBuilder.setLength(4);
                mEditText.setText(cashAmountBuilder.toString());
                Selection.setSelection(mEditText.getText(), 4);
                findViewById(R.id.gas_report_fraction).setVisibility(VISIBLE);
                findViewById(R.id.gas_price_correct_check_mark).setVisibility(VISIBLE);
            }

            //Tag the reported price.
            amount = Double.parseDouble(cashAmountBuilder.toString());
            if(amount > 0) {
                // Adds 0.009 to the parsed amount, so "3.49" is tagged 3.499; zero sets no tag.
                setTag(amount+0.009);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Show keyboard depending on the situation.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Editor actions are not handled here.
     * @param textView
     * @param actionId - Action performed by the softKeyboard.
     * @param event
     * @return always false
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Returning false leaves the action to the default editor handling.
        return false;
    }
}
