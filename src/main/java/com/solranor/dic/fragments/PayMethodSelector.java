/*
 * Groups the three payment option views into a SelectionGroup and reports the chosen one as the
 * pay type number PayManager expects; pay_ali, added first, starts selected.
 */
package com.solranor.dic.fragments;

import android.view.View;

import com.solranor.dic.R;

public class PayMethodSelector {

    private final SelectionGroup selector;

    public PayMethodSelector(View container) {
        super();
        View payAli = container.findViewById(R.id.pay_ali);
        View payWe = container.findViewById(R.id.pay_we);
        View payUni = container.findViewById(R.id.pay_uni);

        selector = new SelectionGroup();
        selector.addView(payAli);
        selector.addView(payWe);
        selector.addView(payUni);
    }
    
    public int getPayType() {
        // Stays -1 if nothing is selected or the id matches none of the three, a value PayManager
        // rejects.
        int type = -1;
        View selected = selector.getSelected();
        if(selected != null) {
            switch (selected.getId()) {
                case R.id.pay_ali:
                    type = 0;
                    break;
                case R.id.pay_we:
                    type = 1;
                    break;
                case R.id.pay_uni:
                    type = 2;
                    break;
            }
        }
        return type;
    }
}
