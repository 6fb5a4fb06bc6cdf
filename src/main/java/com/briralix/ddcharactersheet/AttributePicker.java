package com.briralix.ddcharactersheet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

//Displays list of option for the type of damage to roll. (Strength, Dexterity, etc.)
public class AttributePicker extends DialogFragment {

    Spinner atSpinner;
    Button confirm;

    String customString;

    //interface to send back data to whoever called this dialog
    private ISelectedAttribute mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NORMAL;
        setStyle(style, R.style.AttributeDialogFragmentStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        getDialog().setTitle("Select Damage Type");

        View rootView = inflater.inflate(R.layout.attribute_picker_fragment_dialog, container, false);
        //pre-approved list of attributes (STR, CON, etc.)

        //Initialize list adding the Roll Damage Type option
        List<String> attributes = new ArrayList<>();
        attributes.addAll(MainActivity.getCurrentBasePlayer().getAttributes());
        // Puts "Roll Damage Type" right after the first attribute. The base player must have at
        // least one attribute, or add(1, ...) throws.
        attributes.add(1, "Roll Damage Type");

        atSpinner = rootView.findViewById(R.id.attribute_spinner);
        //spinner adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_dropdown_item_1line, attributes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        atSpinner.setAdapter(adapter);

        confirm = rootView.findViewById(R.id.attribute_result_button);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pass the data back to the activity that created this dialog
                mCallback.onSelectedData(atSpinner.getSelectedItem().toString());
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement ISelectedAttribute. If it does not, the failure is only
        // logged and mCallback stays null.
        try {
            // The hosting activity must implement ISelectedAttribute.
            mCallback = (ISelectedAttribute) getActivity();
        } catch (ClassCastException e) {
            Log.d("MyDialog", "Activity doesn't implement the ISelectedData interface");
        }
    }
}
