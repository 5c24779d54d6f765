/*
 * Native side of com.evrovan.singlegame.sdk.util.PatchUtils: applies a bsdiff patch
 * (BSDIFF40 format) to a file and writes the patched file.
 *
 * Patch layout: 32-byte header ("BSDIFF40", control block length, diff block length,
 * new file size, each an 8-byte sign-magnitude little-endian number), then three bzip2
 * streams: control, diff and extra. Each control entry is three such numbers (x, y, z):
 * add x diff bytes to the old file's bytes, copy y extra bytes, move the old position by z.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static long long offtin(const unsigned char *b) {
    long long y = b[7] & 0x7f;
    int i;
    for (i = 6; i >= 0; i--) {
        y = y * 256 + b[i];
    }
    return (b[7] & 0x80) ? -y : y;
}

/* Whole file in memory; NULL when it can't be read. */
static unsigned char *read_all(const char *path, long long *len) {
    FILE *f = fopen(path, "rb");
    unsigned char *buf = NULL;
    long size;
    if (f == NULL) {
        return NULL;
    }
    if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
        buf = malloc(size + 1);
        if (buf != NULL && fread(buf, 1, size, f) != (size_t) size) {
            free(buf);
            buf = NULL;
        }
        *len = size;
    }
    fclose(f);
    return buf;
}

static int bz_open(bz_stream *s, unsigned char *data, long long len) {
    memset(s, 0, sizeof(*s));
    if (BZ2_bzDecompressInit(s, 0, 0) != BZ_OK) {
        return -1;
    }
    s->next_in = (char *) data;
    s->avail_in = (unsigned int) len;
    return 0;
}

/* Reads exactly n bytes from the stream; 0 on success. */
static int bz_read(bz_stream *s, unsigned char *out, long long n) {
    int r;
    if (n == 0) {
        return 0;
    }
    s->next_out = (char *) out;
    s->avail_out = (unsigned int) n;
    while (s->avail_out > 0) {
        r = BZ2_bzDecompress(s);
        if (r == BZ_STREAM_END) {
            return s->avail_out > 0 ? -1 : 0;
        }
        if (r != BZ_OK || (s->avail_in == 0 && s->avail_out > 0)) {
            return -1;
        }
    }
    return 0;
}

static int apply(const char *old_path, const char *new_path, const char *patch_path) {
    long long patch_len, old_len, ctrl_len, diff_len, new_len, old_pos = 0, new_pos = 0, x, y, z, i;
    unsigned char *patch, *old = NULL, *new = NULL, ctrl[24];
    bz_stream cs, ds, es;
    int err = 1, opened = 0;
    FILE *f;

    patch = read_all(patch_path, &patch_len);
    if (patch == NULL) {
        return 1;
    }
    if (patch_len < 32 || memcmp(patch, "BSDIFF40", 8) != 0) {
        goto done;
    }
    ctrl_len = offtin(patch + 8);
    diff_len = offtin(patch + 16);
    new_len = offtin(patch + 24);
    if (ctrl_len < 0 || diff_len < 0 || new_len < 0 || 32 + ctrl_len + diff_len > patch_len) {
        goto done;
    }
    old = read_all(old_path, &old_len);
    new = malloc(new_len + 1);
    if (old == NULL || new == NULL) {
        goto done;
    }
    if (bz_open(&cs, patch + 32, ctrl_len) != 0) {
        goto done;
    }
    opened++;
    if (bz_open(&ds, patch + 32 + ctrl_len, diff_len) != 0) {
        goto done;
    }
    opened++;
    if (bz_open(&es, patch + 32 + ctrl_len + diff_len, patch_len - 32 - ctrl_len - diff_len) != 0) {
        goto done;
    }
    opened++;

    while (new_pos < new_len) {
        if (bz_read(&cs, ctrl, 24) != 0) {
            goto done;
        }
        x = offtin(ctrl);
        y = offtin(ctrl + 8);
        z = offtin(ctrl + 16);
        if (x < 0 || y < 0 || new_pos + x > new_len || bz_read(&ds, new + new_pos, x) != 0) {
            goto done;
        }
        for (i = 0; i < x; i++) {
            if (old_pos + i >= 0 && old_pos + i < old_len) {
                new[new_pos + i] += old[old_pos + i];
            }
        }
        new_pos += x;
        old_pos += x;
        if (new_pos + y > new_len || bz_read(&es, new + new_pos, y) != 0) {
            goto done;
        }
        new_pos += y;
        old_pos += z;
    }

    f = fopen(new_path, "wb");
    if (f != NULL) {
        err = fwrite(new, 1, new_len, f) != (size_t) new_len;
        err |= fclose(f) != 0;
    }

done:
    if (opened > 0) BZ2_bzDecompressEnd(&cs);
    if (opened > 1) BZ2_bzDecompressEnd(&ds);
    if (opened > 2) BZ2_bzDecompressEnd(&es);
    free(patch);
    free(old);
    free(new);
    return err;
}

JNIEXPORT jint JNICALL Java_com_evrovan_singlegame_sdk_util_PatchUtils_patch(JNIEnv *env, jclass cls,
        jstring old_path, jstring new_path, jstring patch_path) {
    const char *o = (*env)->GetStringUTFChars(env, old_path, NULL);
    const char *n = (*env)->GetStringUTFChars(env, new_path, NULL);
    const char *p = (*env)->GetStringUTFChars(env, patch_path, NULL);
    jint r = apply(o, n, p);
    (*env)->ReleaseStringUTFChars(env, old_path, o);
    (*env)->ReleaseStringUTFChars(env, new_path, n);
    (*env)->ReleaseStringUTFChars(env, patch_path, p);
    return r;
}
