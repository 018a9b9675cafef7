/*
 * Reuses AboutUsActivity's toolbar and container and changes only the title and the page. title
 * has to be set before super.onCreate, because the parent reads it while setting up the toolbar.
 */
package com.valvavo.flextutor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valvavo.flextutor.fragment.FAQFragment;

/** Shows FAQFragment under a toolbar with Up. */
public class HelpActivity extends AboutUsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = "Help";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment fragment() {
        return new FAQFragment();
    }
}
