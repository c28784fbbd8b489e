/*
 * Holds the edition constant, FREE, that AddFood checks to gate features.
 */
package com.obtatec.dieta_zona;

public class Constants {
    public enum Type {FREE, PRO, BETA}
    public static final Type type = Type.FREE;
 }
