/*
 * Stand-in for QMUI's dialogs (com.qmuiteam.qmui): what a dialog's action does when tapped.
 */
package com.qmuiteam.qmui.widget.dialog;

public class QMUIDialogAction {
    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }
}
