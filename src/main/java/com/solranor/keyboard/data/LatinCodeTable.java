/*
 * Maps one integer character code to its Latin spelling, as a stateless lookup table.
 */
package com.solranor.keyboard.data;

/**
 * Code table to determine character text form by character code.
 */
public class LatinCodeTable {

    /**
     * Gets the text form of character code.
     *
     * @param code character code
     * @return text form
     */
    public static String lookup(int code) {
        // Covers 0x1820 through 0x1842 except 0x183b. Some codes map to two letters, for example
        // 0x1829 gives "ng". Any other code, 0x183b included, gives the empty string.
        switch (code) {
            case 0x1820: return "a";
            case 0x1821: return "e";
            case 0x1822: return "i";
            case 0x1823: return "ɔ";
            case 0x1824: return "ʊ";
            case 0x1825: return "o";
            case 0x1826: return "u";
            case 0x1827: return "ɘ";
            case 0x1828: return "n";
            case 0x1829: return "ng";
            case 0x182a: return "b";
            case 0x182b: return "p";
            case 0x182c: return "h";
            case 0x182d: return "g";
            case 0x182e: return "m";
            case 0x182f: return "l";
            case 0x1830: return "s";
            case 0x1831: return "x";
            case 0x1832: return "t";
            case 0x1833: return "d";
            case 0x1834: return "q";
            case 0x1835: return "j";
            case 0x1836: return "y";
            case 0x1837: return "r";
            case 0x1838: return "w";
            case 0x1839: return "f";
            case 0x183a: return "k";
            case 0x183c: return "c";
            case 0x183d: return "z";
            case 0x183e: return "hk";
            case 0x183f: return "zr";
            case 0x1840: return "lh";
            case 0x1841: return "zh";
            case 0x1842: return "ch";
            default: return "";
        }
    }
}
