/*
 * Stand-in for libcalbelor.so, the app's native face engine, which this repository lacks. A real
 * face detector and recognizer is not rebuilt here: this plain engine works on the luminance plane
 * of NV21 frames. The face is the region that stands out from the frame's border; it is kept as a
 * 16 x 16 downscaled copy, and two faces match when the mean difference of their copies is within
 * the threshold set by SetParams. The training set is stored in dataB.dat and the protected-app
 * selection (MD5 digests of package names) in selection.dat, both in the data folder.
 *
 * Gs(n) stands in for the app's hidden strings (billing key, product ids, preference keys). None
 * is decoded or guessed here: it returns an opaque placeholder that only names the index, so, for
 * instance, signature checks fail and the app stays unpaid.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define SIDE 16
#define CELLS (SIDE * SIDE)
#define MAX_IMAGES 64
#define MAX_SELECTION 1024
#define DIGEST 16

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char dataPath[1024] = "";
static char lastError[256] = "";
static int mode = 0, rotation = 0, disableMO = 0, landscape = 1, flip = 0, testMode = 0;
static float threshold = 20.0f;

static unsigned char images[MAX_IMAGES][CELLS];
static int imageCount = 0;
static unsigned char lastFace[CELLS];
static int hasFace = 0, faceX = 0, faceY = 0, faceSize = 0;

static unsigned char selection[MAX_SELECTION][DIGEST];
static int selectionCount = 0;

static void filePath(char *out, const char *name) {
    snprintf(out, 1100, "%s%s", dataPath, name);
}

JNIEXPORT void JNICALL Java_com_alnotro_FaceViewBase_SetDisableMO(JNIEnv *env, jclass cls, jboolean value) {
    disableMO = value;
}

JNIEXPORT void JNICALL Java_com_alnotro_FaceViewBase_SetFlipRotate(JNIEnv *env, jclass cls, jboolean flipImage, jint rot) {
    flip = flipImage;
    rotation = rot;
}

JNIEXPORT void JNICALL Java_com_alnotro_FaceViewBase_SetTestMode(JNIEnv *env, jclass cls, jboolean value) {
    testMode = value;
}

JNIEXPORT void JNICALL Java_com_alnotro_FaceViewBase_SetLandscape(JNIEnv *env, jclass cls, jboolean value) {
    landscape = value;
}

/* Higher tuning levels pass lower thresholds (about 370 to 445): the allowed difference shrinks. */
JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_SetParams(JNIEnv *env, jclass cls, jfloat t1, jfloat t2) {
    threshold = (t1 - 350.0f) / 4.0f;
    if (threshold < 1.0f) threshold = 1.0f;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_GetMOOrientation(JNIEnv *env, jclass cls) {
    return disableMO ? 0 : rotation;
}

JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_IsVR(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_GetHiCores(JNIEnv *env, jclass cls) {
    return (jint) sysconf(_SC_NPROCESSORS_ONLN);
}

JNIEXPORT jstring JNICALL Java_com_alnotro_FaceViewBase_GetLastError(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, lastError);
}

/* Returns how many of the data files extracted from res/raw are missing. */
JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_SetDataPath(JNIEnv *env, jclass cls, jstring path) {
    static const char *files[] = {".ed3s.dat", ".lc.dat", ".lc2.dat", ".m68.png", ".dataA2.dat", ".test.jpg"};
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    int missing = 0;
    pthread_mutex_lock(&lock);
    snprintf(dataPath, sizeof dataPath, "%s", chars);
    for (int i = 0; i < 6; i++) {
        char name[1100];
        filePath(name, files[i]);
        if (access(name, R_OK) != 0) missing++;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return missing;
}

/* Loads the stored training set: "CBF1", the image count, then the 16 x 16 copies. */
JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_Init(JNIEnv *env, jclass cls, jboolean train) {
    char name[1100];
    int result = 1;
    pthread_mutex_lock(&lock);
    lastError[0] = 0;
    imageCount = 0;
    hasFace = 0;
    if (dataPath[0] == 0) {
        snprintf(lastError, sizeof lastError, "data path not set");
        result = -1;
    } else {
        filePath(name, "dataB.dat");
        FILE *f = fopen(name, "rb");
        if (f != NULL) {
            char magic[4];
            int count = 0;
            if (fread(magic, 1, 4, f) != 4 || memcmp(magic, "CBF1", 4) != 0 || fread(&count, sizeof count, 1, f) != 1
                    || count < 0 || count > MAX_IMAGES || fread(images, CELLS, count, f) != (size_t) count) {
                snprintf(lastError, sizeof lastError, "corrupt training data in %s", name);
                result = -2;
            } else {
                imageCount = count;
            }
            fclose(f);
        }
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* store true clears the collected images (reset); false ends the session keeping them. */
JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_EndTrain(JNIEnv *env, jclass cls, jboolean store) {
    pthread_mutex_lock(&lock);
    if (store) imageCount = 0;
    int count = imageCount;
    pthread_mutex_unlock(&lock);
    return count;
}

/* Adds the last tracked face to the training set. */
JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_TrainImage(JNIEnv *env, jclass cls) {
    int result = -1;
    pthread_mutex_lock(&lock);
    if (hasFace && imageCount < MAX_IMAGES) {
        memcpy(images[imageCount++], lastFace, CELLS);
        result = imageCount;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_Store(JNIEnv *env, jclass cls) {
    char name[1100];
    int result;
    pthread_mutex_lock(&lock);
    filePath(name, "dataB.dat");
    FILE *f = fopen(name, "wb");
    if (f == NULL) {
        snprintf(lastError, sizeof lastError, "cannot write %s", name);
        result = -1;
    } else {
        fwrite("CBF1", 1, 4, f);
        fwrite(&imageCount, sizeof imageCount, 1, f);
        fwrite(images, CELLS, imageCount, f);
        result = fclose(f) == 0 ? imageCount : -1;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* The last face packed as x | y << 10 | size << 20, or 0 when there is none. */
JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_Test(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int result = hasFace ? (faceX & 0x3FF) | (faceY & 0x3FF) << 10 | (faceSize & 0x3FF) << 20 : 0;
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_GetNImages(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int count = imageCount;
    pthread_mutex_unlock(&lock);
    return count;
}

JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_GetFaceSize(JNIEnv *env, jclass cls) {
    return hasFace ? faceSize : 0;
}

/* 0 recognizes, 1 tracks for the test view and training. */
JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_SetMode(JNIEnv *env, jclass cls, jint value) {
    mode = value;
    return 0;
}

/*
 * Finds the face in an NV21 frame: -2 for a frame too dark to see, -1 when no region stands out
 * from the border, 1 for a face in mode 1 or an unrecognized face, 2 for a recognized one.
 */
JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_TrackFrame(JNIEnv *env, jclass cls, jint width, jint height,
        jbyteArray frame, jintArray out, jboolean flipped) {
    if (frame == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, frame) < width * height) return -16;
    jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
    const unsigned char *y = (const unsigned char *) bytes;
    long total = 0, border = 0, borderCount = 0;
    int margin = (width < height ? width : height) / 8;
    for (int r = 0; r < height; r++)
        for (int c = 0; c < width; c++) {
            total += y[r * width + c];
            if (r < margin || r >= height - margin || c < margin || c >= width - margin) {
                border += y[r * width + c];
                borderCount++;
            }
        }
    if (out != NULL && (*env)->GetArrayLength(env, out) >= width * height) {
        jint *pixels = (*env)->GetIntArrayElements(env, out, NULL);
        for (int i = 0; i < width * height; i++) pixels[i] = 0xFF000000 | y[i] << 16 | y[i] << 8 | y[i];
        (*env)->ReleaseIntArrayElements(env, out, pixels, 0);
    }
    int result;
    pthread_mutex_lock(&lock);
    hasFace = 0;
    if (total / (width * height) < 30) {
        result = -2;
    } else {
        int borderMean = borderCount > 0 ? (int) (border / borderCount) : 0;
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int r = 0; r < height; r++)
            for (int c = 0; c < width; c++)
                if (abs(y[r * width + c] - borderMean) > 40) {
                    count++;
                    if (c < left) left = c;
                    if (c > right) right = c;
                    if (r < top) top = r;
                    if (r > bottom) bottom = r;
                }
        if (count * 100 < width * height) {
            result = -1;
        } else {
            int w = right - left + 1, h = bottom - top + 1;
            for (int cell = 0; cell < CELLS; cell++) {
                int r0 = top + (cell / SIDE) * h / SIDE, r1 = top + (cell / SIDE + 1) * h / SIDE;
                int c0 = left + (cell % SIDE) * w / SIDE, c1 = left + (cell % SIDE + 1) * w / SIDE;
                long sum = 0, n = 0;
                for (int r = r0; r < r1 || r == r0; r++)
                    for (int c = c0; c < c1 || c == c0; c++) {
                        sum += y[r * width + c];
                        n++;
                    }
                lastFace[cell] = (unsigned char) (sum / n);
            }
            hasFace = 1;
            faceX = left;
            faceY = top;
            faceSize = w > h ? w : h;
            result = 1;
            if (mode == 0) {
                for (int i = 0; i < imageCount && result == 1; i++) {
                    long diff = 0;
                    for (int cell = 0; cell < CELLS; cell++) diff += abs(lastFace[cell] - images[i][cell]);
                    if ((float) diff / CELLS <= threshold) result = 2;
                }
            }
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);
    return result;
}

/* ---- protected-app selection ---- */

static int findDigest(JNIEnv *env, jbyteArray digest) {
    if (digest == NULL || (*env)->GetArrayLength(env, digest) != DIGEST) return -1;
    jbyte value[DIGEST];
    (*env)->GetByteArrayRegion(env, digest, 0, DIGEST, value);
    for (int i = 0; i < selectionCount; i++)
        if (memcmp(selection[i], value, DIGEST) == 0) return i;
    return -1;
}

static jint loadSelection(void) {
    char name[1100];
    pthread_mutex_lock(&lock);
    filePath(name, "selection.dat");
    selectionCount = 0;
    FILE *f = fopen(name, "rb");
    if (f != NULL) {
        while (selectionCount < MAX_SELECTION && fread(selection[selectionCount], DIGEST, 1, f) == 1) selectionCount++;
        fclose(f);
    }
    int count = selectionCount;
    pthread_mutex_unlock(&lock);
    return count;
}

static jboolean find(JNIEnv *env, jbyteArray digest) {
    pthread_mutex_lock(&lock);
    jboolean found = findDigest(env, digest) >= 0;
    pthread_mutex_unlock(&lock);
    return found;
}

JNIEXPORT jint JNICALL Java_com_valrotix_ManageApplications2_LoadSelection(JNIEnv *env, jclass cls) {
    return loadSelection();
}

JNIEXPORT jint JNICALL Java_com_valrotix_MainActivity_loadS(JNIEnv *env, jobject self) {
    return loadSelection();
}

JNIEXPORT jint JNICALL Java_com_valrotix_FaceLockService_loadS(JNIEnv *env, jobject self) {
    return loadSelection();
}

JNIEXPORT jboolean JNICALL Java_com_valrotix_ManageApplications2_Find(JNIEnv *env, jclass cls, jbyteArray digest) {
    return find(env, digest);
}

JNIEXPORT jboolean JNICALL Java_com_valrotix_FaceLockService_F(JNIEnv *env, jobject self, jbyteArray digest) {
    return find(env, digest);
}

JNIEXPORT void JNICALL Java_com_valrotix_ManageApplications2_ModifySelection(JNIEnv *env, jclass cls, jbyteArray digest,
        jboolean on) {
    if (digest == NULL || (*env)->GetArrayLength(env, digest) != DIGEST) return;
    pthread_mutex_lock(&lock);
    int index = findDigest(env, digest);
    if (on && index < 0 && selectionCount < MAX_SELECTION) {
        (*env)->GetByteArrayRegion(env, digest, 0, DIGEST, (jbyte *) selection[selectionCount++]);
    } else if (!on && index >= 0) {
        memmove(selection[index], selection[index + 1], (size_t) (selectionCount - index - 1) * DIGEST);
        selectionCount--;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_valrotix_ManageApplications2_SaveSelection(JNIEnv *env, jclass cls) {
    char name[1100];
    pthread_mutex_lock(&lock);
    filePath(name, "selection.dat");
    int result = -1;
    FILE *f = fopen(name, "wb");
    if (f != NULL) {
        fwrite(selection, DIGEST, selectionCount, f);
        result = fclose(f) == 0 ? selectionCount : -1;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_valrotix_ManageApplications2_Gs(JNIEnv *env, jclass cls, jint index) {
    char placeholder[32];
    snprintf(placeholder, sizeof placeholder, "hidden-string-%d", index);
    return (*env)->NewStringUTF(env, placeholder);
}
