/*
 * Part of the stand-in for the native library clib_jiio (see clib_jiio.c): what clib_jiio.c
 * shares with ijg.c, which is compiled once for each of gdcm's IJG JPEG builds, 8 and 16 bits.
 */
#include <stddef.h>

/* JPEG_TYPE_* values of com.sun.medialib.codec.jpeg.Constants */
enum { T_GRAY = 2, T_RGB = 3, T_BGR = 4, T_ARGB = 5, T_ABGR = 6, T_RGBA = 10, T_CMYK = 11,
	T_YCC = 12, T_YCCK = 14 };

/* One encoded image. mode is a JPEG_MODE_* value, cs the JPEG_TYPE_* of the colour space stored,
 * rate a JPEG_RATE_* value and len the bytes from SOI to EOI. */
typedef struct {
	int mode, prec, w, h, nc, cs, rate;
	size_t len;
} jinfo;

/* The encoder's settings, each a value of the Encoder's setter of that name. */
typedef struct {
	int mode, quality, rate, huff, stream, pred, depth;
} jopts;

/* Each returns 0, or -1 with the library's message in msg, or -2 for a bad Huffman table.
 * The decoders read the header into in, then decode into out in colour space cs (T_GRAY,
 * T_RGB or T_CMYK) unless out is NULL. The encoders take pixels in colour space cs and give
 * back a malloc'ed stream in res. */
int ijg_dec8(const unsigned char *p, jinfo *in, int cs, int fast, void *out, char *msg);
int ijg_dec16(const unsigned char *p, jinfo *in, int cs, int fast, void *out, char *msg);
int ijg_enc8(const void *pix, int w, int h, int nc, int cs, const jopts *o,
	unsigned char **res, size_t *len, char *msg);
int ijg_enc16(const void *pix, int w, int h, int nc, int cs, const jopts *o,
	unsigned char **res, size_t *len, char *msg);
