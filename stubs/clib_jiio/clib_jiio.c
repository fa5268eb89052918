/*
 * Stand-in for the native codec library clib_jiio, which cannot be had. It holds the natives of
 * com.sun.medialib.codec.jpeg.Decoder and Encoder and writes no codec of its own: DCT and
 * lossless JPEG go to gdcm's IJG JPEG builds (gdcmjpeg8 for up to 8 bits, gdcmjpeg16 for more,
 * through ijg.c), JPEG-LS (the HPLOCO mode) goes to CharLS.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <charls/charls.h>
#include "jiio.h"

#define DEC(f) JNIEXPORT JNICALL Java_com_sun_medialib_codec_jpeg_Decoder_##f
#define ENC(f) JNIEXPORT JNICALL Java_com_sun_medialib_codec_jpeg_Encoder_##f
#define SLOTS 65536

/* A handle is an index into this table; 0 names no context. */
static void *slots[SLOTS];

static void fail(JNIEnv *env, const char *msg)
{
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
}

static jint put(JNIEnv *env, void *p)
{
	jint h;

	for (h = 1; h < SLOTS; h++)
		if (__sync_bool_compare_and_swap(&slots[h], NULL, p))
			return h;
	free(p);
	fail(env, "too many codec contexts");
	return 0;
}

static void *get(JNIEnv *env, jint h)
{
	void *p = h > 0 && h < SLOTS ? slots[h] : NULL;

	if (!p)
		fail(env, "no codec context");
	return p;
}

static void *take(jint h)
{
	return h > 0 && h < SLOTS ? __sync_lock_test_and_set(&slots[h], NULL) : NULL;
}

static jint field(JNIEnv *env, jobject o, const char *name)
{
	return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o),
		name, "I"));
}

static jarray data(JNIEnv *env, jobject img)
{
	return (*env)->GetObjectField(env, img, (*env)->GetFieldID(env,
		(*env)->GetObjectClass(env, img), "data", "Ljava/lang/Object;"));
}

/* Sample i of a buffer of bytes (size 1) or shorts (size 2). */
static unsigned sample(const void *b, int size, size_t i)
{
	return size == 1 ? ((const unsigned char *) b)[i] : ((const unsigned short *) b)[i];
}

static void set_sample(void *b, int size, size_t i, unsigned v)
{
	if (size == 1)
		((unsigned char *) b)[i] = v;
	else
		((unsigned short *) b)[i] = v;
}

/* The default format, and the colour space stored in lossless and JPEG-LS images. */
static int by_channels(int nc)
{
	return nc == 1 ? T_GRAY : nc == 3 ? T_RGB : T_CMYK;
}

/* Decoder */

typedef struct {
	unsigned char *buf, *out;
	size_t len, pos;
	int fmt, fast, have;
	jint v[9];
	jinfo in;
} dec_t;

/* Reads the frame header and finds the EOI of the image at p: 0, or -1 with msg set. */
static int walk(const unsigned char *p, size_t n, jinfo *in, char *msg)
{
	size_t i = 2, len;
	const unsigned char *s;
	int m;

	memset(in, 0, sizeof *in);
	if (n < 2 || p[0] != 0xFF || p[1] != 0xD8)
		return strcpy(msg, "Not a JPEG image"), -1;
	for (;;) {
		if (i + 2 > n)
			return strcpy(msg, "JPEG image cut short"), -1;
		if (p[i] != 0xFF)
			return strcpy(msg, "Bad JPEG marker"), -1;
		m = p[i + 1];
		i += 2;
		if (m == 0xD9) {
			in->len = i;
			return in->nc ? 0 : (strcpy(msg, "JPEG image has no frame"), -1);
		}
		if (m == 0xFF)
			i--;
		if (m == 0xFF || m == 0x01 || (m >= 0xD0 && m <= 0xD7))
			continue;
		if (i + 2 > n || i + (len = p[i] << 8 | p[i + 1]) > n)
			return strcpy(msg, "JPEG image cut short"), -1;
		s = p + i + 2;
		if ((((m & 0xF0) == 0xC0 && m != 0xC4 && m != 0xC8 && m != 0xCC) || m == 0xF7)
			&& len >= 8) {
			in->mode = m == 0xC3 ? 1 : m == 0xF7 ? 2 : 0;
			in->prec = s[0];
			in->h = s[1] << 8 | s[2];
			in->w = s[3] << 8 | s[4];
			in->nc = s[5];
			in->cs = by_channels(in->nc);
			in->rate = 1;
			if (in->nc > 1 && len >= 14 && (s[7] >> 4) == 2 * (s[10] >> 4))
				in->rate = (s[7] & 15) == 2 * (s[10] & 15) ? 3 : (s[7] & 15) == (s[10] & 15) ? 2 : 1;
		}
		i += len;
		if (m == 0xDA)	/* entropy-coded data runs to the next marker */
			while (i + 1 < n && !(p[i] == 0xFF && p[i + 1] >= 0x80 && p[i + 1] != 0xFF
				&& (p[i + 1] < 0xD0 || p[i + 1] > 0xD7)))
				i++;
	}
}

static int ls_dec(const unsigned char *p, jinfo *in, void *out, char *msg)
{
	charls_jpegls_decoder *d = charls_jpegls_decoder_create();
	charls_interleave_mode im = CHARLS_INTERLEAVE_MODE_SAMPLE;
	int size = in->prec > 8 ? 2 : 1, c;
	size_t n = (size_t) in->w * in->h, i;
	void *planes;
	charls_jpegls_errc e = charls_jpegls_decoder_set_source_buffer(d, p, in->len);

	if (!e)
		e = charls_jpegls_decoder_read_header(d);
	if (!e)
		e = charls_jpegls_decoder_get_interleave_mode(d, &im);
	if (!e)
		e = charls_jpegls_decoder_decode_to_buffer(d, out, n * in->nc * size, 0);
	charls_jpegls_decoder_destroy(d);
	if (e)
		return strcpy(msg, charls_get_error_message(e)), -1;
	if (im == CHARLS_INTERLEAVE_MODE_NONE && in->nc > 1) {	/* one plane a component */
		planes = malloc(n * in->nc * size);
		memcpy(planes, out, n * in->nc * size);
		for (i = 0; i < n; i++)
			for (c = 0; c < in->nc; c++)
				set_sample(out, size, i * in->nc + c, sample(planes, size, c * n + i));
		free(planes);
	}
	return 0;
}

/* Turns n RGB pixels into fmt, in place, with alpha at max. */
static void reorder(void *b, int size, size_t n, int fmt, unsigned max)
{
	const char *map = fmt == T_BGR ? "210" : fmt == T_ARGB ? "3012" : fmt == T_ABGR ? "3210"
		: fmt == T_RGBA ? "0123" : NULL;
	size_t k, i, c;
	unsigned px[4];

	if (!map)
		return;
	k = strlen(map);
	for (i = n; i-- > 0;) {
		for (c = 0; c < 3; c++)
			px[c] = sample(b, size, i * 3 + c);
		px[3] = max;
		for (c = 0; c < k; c++)
			set_sample(b, size, i * k + c, px[map[c] - '0']);
	}
}

/* Reads the next image's header into d->in and the slots that njpeg_decode fills into values;
 * with decode set, also decodes the image into d->out and moves past it. */
static void next(JNIEnv *env, dec_t *d, jintArray values, int decode)
{
	jinfo *in = &d->in;
	const unsigned char *p = d->buf + d->pos;
	jint v[9] = { 0, -1 };
	char msg[256];
	int fmt, nout, base, size, rc = 0;
	void *out = NULL;

	if (d->pos < d->len) {
		if (walk(p, d->len - d->pos, in, msg))
			return fail(env, msg);
		fmt = d->fmt == -1 ? by_channels(in->nc) : d->fmt;
		nout = fmt == T_GRAY ? 1 : fmt == T_RGB || fmt == T_BGR ? 3 : 4;
		base = nout == 1 ? T_GRAY : fmt == T_CMYK ? T_CMYK : T_RGB;	/* what fmt is made from */
		size = in->prec > 8 ? 2 : 1;
		if (fmt < 0 || fmt > 15 || !(0xC7C >> fmt & 1))
			return fail(env, "Unsupported output format");
		if (decode)
			out = malloc((size_t) in->w * in->h * 4 * size);
		if (in->mode != 2)
			rc = (size == 1 ? ijg_dec8 : ijg_dec16)(p, in, base, d->fast, out, msg);
		else if (base != in->cs)
			rc = -1, strcpy(msg, "Output format not available for this image");
		else if (out)
			rc = ls_dec(p, in, out, msg);
		d->have = 1;
		if (rc) {
			free(out);
			if (rc == -1)
				return fail(env, msg);
			jclass jc = (*env)->FindClass(env, "com/sun/medialib/codec/jpeg/JPEGException");
			(*env)->Throw(env, (*env)->NewObject(env, jc,
				(*env)->GetMethodID(env, jc, "<init>", "(I)V"), 1));
			return;
		}
		if (out) {
			reorder(out, size, (size_t) in->w * in->h, fmt, (1u << in->prec) - 1);
			free(d->out);
			d->out = out;
			d->pos += in->len;
		}
		v[0] = size;
		v[1] = nout;
		v[2] = (in->mode ? in->w : fmt == T_GRAY ? (in->w + 7) & ~7 : (in->w + 15) & ~15) * nout;
		v[3] = in->w;
		v[4] = in->h * size;
		v[7] = fmt;
		v[8] = in->mode != 0;
	}
	if (decode)
		memcpy(d->v, v, sizeof v);
	(*env)->SetIntArrayRegion(env, values, 0, 9, v);
}

/* The image that the last getSize or decode read; before either, the first. */
static jinfo *info(JNIEnv *env, jint h)
{
	dec_t *d = get(env, h);
	jintArray values;

	if (!d)
		return NULL;
	if (!d->have) {
		values = (*env)->NewIntArray(env, 9);
		next(env, d, values, 0);
	}
	return &d->in;
}

jint DEC(njpeg_1decode_1init)(JNIEnv *env, jobject self, jobject in)
{
	jmethodID read = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "read", "([BII)I");
	jbyteArray chunk = (*env)->NewByteArray(env, 65536);
	dec_t *d = calloc(1, sizeof *d);
	jint n;

	d->fmt = -1;
	while ((n = (*env)->CallIntMethod(env, in, read, chunk, 0, 65536)) >= 0
		&& !(*env)->ExceptionCheck(env)) {
		d->buf = realloc(d->buf, d->len + n);
		(*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) d->buf + d->len);
		d->len += n;
	}
	if ((*env)->ExceptionCheck(env)) {
		free(d->buf);
		free(d);
		return 0;
	}
	return put(env, d);
}

void DEC(njpeg_1decode)(JNIEnv *env, jobject self, jint h, jintArray values)
{
	dec_t *d = get(env, h);

	if (d)
		next(env, d, values, 1);
}

void DEC(nGetSize)(JNIEnv *env, jobject self, jint h, jintArray values)
{
	dec_t *d = get(env, h);

	if (d)
		next(env, d, values, 0);
}

/* Writes the last decoded image into img's array, at its offset and stride. */
void DEC(nSetData)(JNIEnv *env, jobject self, jobject img, jint size, jint h)
{
	dec_t *d = get(env, h);
	jarray a = data(env, img);
	jlong stride = field(env, img, "stride"), off = field(env, img, "offset"), at, k, y, row, len;

	if (!d || !d->out || !a)
		return;
	row = (jlong) d->v[1] * d->v[3];
	len = (*env)->GetArrayLength(env, a);
	for (y = 0; y < d->v[4] / d->v[0]; y++) {
		at = off + y * stride;
		k = len - at < row ? len - at : row;
		if (at < 0 || k <= 0)
			break;
		if (d->v[0] == 1)
			(*env)->SetByteArrayRegion(env, a, at, k, (jbyte *) d->out + y * row);
		else
			(*env)->SetShortArrayRegion(env, a, at, k, (jshort *) d->out + y * row);
	}
}

void DEC(nSetFormat)(JNIEnv *env, jobject self, jint h, jint fmt)
{
	dec_t *d = get(env, h);

	if (d)
		d->fmt = fmt;
}

void DEC(nSetFilter)(JNIEnv *env, jobject self, jint h, jint filter)
{
	dec_t *d = get(env, h);

	if (d)
		d->fast = filter == 1;
}

#define GETTER(name, member) \
	jint DEC(name)(JNIEnv *env, jobject self, jint h) \
	{ \
		jinfo *in = info(env, h); \
		return in ? in->member : 0; \
	}

GETTER(nGetDepth, prec)
GETTER(nGetType, cs)
GETTER(nGetMode, mode)
GETTER(nGetRate, rate)

jint DEC(nGetLength)(JNIEnv *env, jobject self, jint h)
{
	dec_t *d = get(env, h);

	return d ? d->pos : 0;
}

void DEC(njpeg_1decode_1free)(JNIEnv *env, jobject self, jint h)
{
	dec_t *d = take(h);

	if (d) {
		free(d->buf);
		free(d->out);
		free(d);
	}
}

/* Encoder */

typedef struct {
	jopts o;
	int type, nc, fmt;	/* fixed by the first image */
} enc_t;

static int ls_enc(const void *pix, int w, int h, int nc, int size, int depth,
	unsigned char **res, size_t *len, char *msg)
{
	charls_jpegls_encoder *c = charls_jpegls_encoder_create();
	charls_frame_info fi = { w, h, depth, nc };
	size_t cap = 0;
	charls_jpegls_errc e = (size == 1) != (depth <= 8)
		? CHARLS_JPEGLS_ERRC_INVALID_ARGUMENT_BITS_PER_SAMPLE
		: charls_jpegls_encoder_set_frame_info(c, &fi);

	if (!e && nc > 1)
		e = charls_jpegls_encoder_set_interleave_mode(c, CHARLS_INTERLEAVE_MODE_SAMPLE);
	if (!e)
		e = charls_jpegls_encoder_get_estimated_destination_size(c, &cap);
	if (!e)
		e = charls_jpegls_encoder_set_destination_buffer(c, *res = malloc(cap), cap);
	if (!e)
		e = charls_jpegls_encoder_encode_from_buffer(c, pix, (size_t) w * h * nc * size, 0);
	if (!e)
		e = charls_jpegls_encoder_get_bytes_written(c, len);
	charls_jpegls_encoder_destroy(c);
	if (e)
		return strcpy(msg, charls_get_error_message(e)), -1;
	return 0;
}

jint ENC(njpeg_1encode_1init)(JNIEnv *env, jobject self)
{
	enc_t *e = calloc(1, sizeof *e);
	jopts o = { 0, 75, 3, 0, 0, 1, 0 };

	e->o = o;
	return put(env, e);
}

void ENC(njpeg_1encode)(JNIEnv *env, jobject self, jobject out, jobject img, jint h)
{
	enc_t *e = get(env, h);
	jarray a = data(env, img);
	jint type = field(env, img, "type"), nc = field(env, img, "channels"),
		stride = field(env, img, "stride"), w = field(env, img, "width"),
		ht = field(env, img, "height"), off = field(env, img, "offset"),
		fmt = field(env, img, "format");
	const char *map;
	char msg[256];
	unsigned char *res = NULL, *src;
	void *pix;
	size_t len = 0, x, y, c, k;
	jopts o;
	jbyteArray bytes;
	int rc;

	if (!e)
		return;
	if (fmt == -1 || fmt == 0)
		fmt = by_channels(nc);
	map = fmt == T_GRAY ? "0" : fmt == T_RGB || fmt == T_RGBA ? "012" : fmt == T_BGR ? "210"
		: fmt == T_ARGB ? "123" : fmt == T_ABGR ? "321" : fmt == T_CMYK ? "0123" : NULL;
	if (!map)
		return fail(env, "Unsupported image format");
	if (nc != (fmt == T_GRAY ? 1 : fmt <= T_BGR ? 3 : 4))
		return fail(env, "Channels do not match the image format");
	if (e->type && (e->type != type || e->nc != nc || e->fmt != fmt))
		return fail(env, "Image differs from the first image of this encoder");
	if (!a || (type != 1 && type != 2) || !(*env)->IsInstanceOf(env, a, (*env)->FindClass(env,
		type == 1 ? "[B" : "[S")) || w <= 0 || ht <= 0 || off < 0 || stride < w * nc
		|| off + (jlong) (ht - 1) * stride + w * nc > (*env)->GetArrayLength(env, a))
		return fail(env, "Image does not fit its data");
	e->type = type;
	e->nc = nc;
	e->fmt = fmt;
	k = strlen(map);
	pix = malloc((size_t) w * ht * k * type);
	src = (*env)->GetPrimitiveArrayCritical(env, a, NULL);
	for (y = 0; y < ht; y++)
		for (x = 0; x < w; x++)
			for (c = 0; c < k; c++)
				set_sample(pix, type, (y * w + x) * k + c,
					sample(src, type, off + y * stride + x * nc + map[c] - '0'));
	(*env)->ReleasePrimitiveArrayCritical(env, a, src, JNI_ABORT);
	o = e->o;
	if (!o.depth)
		o.depth = type == 1 ? 8 : 16;
	if (o.mode == 2)
		rc = ls_enc(pix, w, ht, k, type, o.depth, &res, &len, msg);
	else
		rc = (type == 1 ? ijg_enc8 : ijg_enc16)(pix, w, ht, k, by_channels(k), &o, &res, &len, msg);
	free(pix);
	if (rc) {
		free(res);
		return fail(env, msg);
	}
	bytes = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, bytes, 0, len, (jbyte *) res);
	free(res);
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
		"write", "([BII)V"), bytes, 0, (jint) len);
}

#define SETTER(name, member) \
	void ENC(name)(JNIEnv *env, jobject self, jint h, jint value) \
	{ \
		enc_t *e = get(env, h); \
		if (e) \
			e->o.member = value; \
	}

SETTER(nSetDepth, depth)
SETTER(nSetPredictor, pred)
SETTER(nSetRate, rate)
SETTER(nSetStream, stream)
SETTER(nSetQuality, quality)
SETTER(nSetMode, mode)
SETTER(nSetHuffman, huff)

void ENC(njpeg_1encode_1free)(JNIEnv *env, jobject self, jint h)
{
	free(take(h));
}
