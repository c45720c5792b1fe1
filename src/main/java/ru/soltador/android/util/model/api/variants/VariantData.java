package ru.soltador.android.util.model.api.variants;

/**
 * Reply type of VariantsService.getVariant. No screen calls it (the variant page is a web view),
 * so none of its fields is read.
 */
public class VariantData {
}
