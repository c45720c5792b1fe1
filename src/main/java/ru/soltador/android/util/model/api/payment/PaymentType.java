package ru.soltador.android.util.model.api.payment;

/**
 * A payment method row: display title, method code and whether it is the chosen one.
 */
public class PaymentType {

    private String title;
    private String code;
    private boolean checked;

    public PaymentType(String title, String code) {
        this.title = title;
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
