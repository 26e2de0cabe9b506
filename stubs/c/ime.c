/*
 * Stand-in for the native library "ime" (libime.so is not in the tree) that
 * com.solranor.keyboard.ImeLibrary loads: NativeConvertFromStandardToPrivate turns the standard
 * Mongolian letters U+1820..U+1842 the keyboard sends into the app's private presentation glyphs
 * U+E264..U+E34F, each letter into the first glyph of its own range in WordDictionary's tables
 * (codePointToLatin). The shift marker 6399 (U+18FF) and the free variation selectors
 * U+180B..U+180D are dropped; other codes pass unchanged. No shaping by position.
 * Built by the pom with gcc into target/native/libime.so; the header comes from javac -h.
 */
#include <jni.h>
#include "com_solranor_keyboard_ImeLibrary.h"

/* glyph for letter U+1820 + i */
static const jint glyphs[] = {
    0xE264, /* 1820 a */
    0xE270, /* 1821 e */
    0xE279, /* 1822 i */
    0xE283, /* 1823 o */
    0xE283, /* 1824 u */
    0xE293, /* 1825 oe */
    0xE293, /* 1826 ue */
    0xE2AD, /* 1827 ee */
    0xE2B1, /* 1828 n */
    0xE2BB, /* 1829 ng */
    0xE2C1, /* 182A b */
    0xE2C8, /* 182B p */
    0xE2CE, /* 182C h */
    0xE2E1, /* 182D g */
    0xE2F1, /* 182E m */
    0xE2F7, /* 182F l */
    0xE2FD, /* 1830 s */
    0xE303, /* 1831 x */
    0xE308, /* 1832 t */
    0xE30E, /* 1833 d */
    0xE315, /* 1834 q */
    0xE318, /* 1835 j */
    0xE31E, /* 1836 y */
    0xE322, /* 1837 r */
    0xE329, /* 1838 w */
    0xE32D, /* 1839 f */
    0xE333, /* 183A k */
    0xE33C, /* 183B kh */
    0xE33F, /* 183C c */
    0xE342, /* 183D z */
    0xE345, /* 183E hk */
    0xE348, /* 183F zr */
    0xE34B, /* 1840 lh */
    0xE34E, /* 1841 zh */
    0xE34F  /* 1842 ch */
};

JNIEXPORT jintArray JNICALL
Java_com_solranor_keyboard_ImeLibrary_NativeConvertFromStandardToPrivate(
        JNIEnv *env, jobject self, jintArray codes, jint length)
{
    (void) self;
    jint *in = (*env)->GetIntArrayElements(env, codes, NULL);
    if (in == NULL) {
        return NULL;
    }
    jint out[length > 0 ? length : 1];
    jint n = 0;
    for (jint i = 0; i < length; i++) {
        jint c = in[i];
        if (c == 0x18FF || (c >= 0x180B && c <= 0x180D)) {
            continue;
        }
        out[n++] = (c >= 0x1820 && c <= 0x1842) ? glyphs[c - 0x1820] : c;
    }
    (*env)->ReleaseIntArrayElements(env, codes, in, JNI_ABORT);
    jintArray result = (*env)->NewIntArray(env, n);
    if (result != NULL) {
        (*env)->SetIntArrayRegion(env, result, 0, n, out);
    }
    return result;
}
