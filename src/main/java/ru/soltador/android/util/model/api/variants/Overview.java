package ru.soltador.android.util.model.api.variants;

import java.util.List;

/**
 * Gson model of a subject's exam variants. variants is null when the subject has none.
 */
public class Overview {

    private boolean paid;
    private List<Variant> variants;

    public boolean isPaid() {
        return paid;
    }

    public List<Variant> getVariants() {
        return variants;
    }
}
