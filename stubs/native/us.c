/* Plain stand-in for the app's native library "us", which held the product's Intercom keys: it returns two empty strings. */
#include <jni.h>

JNIEXPORT jobjectArray JNICALL
Java_no_talrebex_bysykkel_App_getIntercomCredentials(JNIEnv *env, jobject app, jboolean isStaging)
{
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jstring empty = (*env)->NewStringUTF(env, "");
    /* App.initThirdParties reads exactly two entries: the API key and the app id */
    jobjectArray credentials = (*env)->NewObjectArray(env, 2, stringClass, empty);
    return credentials;
}
