package com.galtenor.kxqp.model;

/**
 * What the VIP-rights pay dialog is shown with; callers only pass it on to the dialog.
 */
public class VipRightDialogInfo {
}
