/*
 * Stand-in for the game's native library "game" (the Cocos2d-x engine and game code, not rebuilt
 * here): it only defines the startup call Globals.load() so that the activity can load and start.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_dorvaza_xgame_Globals_load(JNIEnv *env, jclass clazz) {
}
