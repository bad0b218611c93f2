/*
 * Lists the product variants as an enum nested in a holder class.
 */
package com.common;

public class ProductTypeDef {
public static enum Product {
    PRODUCT_91UND,
    PRODUCT_91XY,
    PRODUCT_5IUP,
    PRODUCT_JIMEI
}
}
