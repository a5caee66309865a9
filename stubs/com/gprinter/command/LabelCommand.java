// Stand-in for the printer maker's command library (com.gprinter.command): only the cash-drawer
// pin choice that EscCommand's pulse commands take.
package com.gprinter.command;

public class LabelCommand {

    /** The drawer kick-out connector pin: F2 is pin 2, F5 is pin 5. */
    public enum FOOT {
        F2, F5;

        public int getValue() { return ordinal(); }
    }
}
