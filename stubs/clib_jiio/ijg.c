/*
 * Part of the stand-in for the native library clib_jiio (see clib_jiio.c): decoding and
 * encoding with one of gdcm's IJG JPEG builds. It is compiled once with -DBITS=8 against
 * gdcmjpeg8 and once with -DBITS=16 against gdcmjpeg16, each with that build's headers.
 */
#include <stdio.h>
#include <stdlib.h>
#include <setjmp.h>
#include "jpeglib.h"
#include "jerror.h"
#include "jiio.h"

#define JOIN(f, b) f##b
#define NAME(f, b) JOIN(f, b)

typedef struct {
	struct jpeg_error_mgr pub;
	jmp_buf jb;
} err_t;

typedef struct {
	struct jpeg_destination_mgr pub;
	unsigned char *buf;
	size_t size;
} dest_t;

static void err_exit(j_common_ptr c) { longjmp(((err_t *) c->err)->jb, 1); }
static void quiet(j_common_ptr c) { }

/* Errors jump back to the caller's setjmp, and warnings are not printed. */
static struct jpeg_error_mgr *errors(err_t *e)
{
	jpeg_std_error(&e->pub);
	e->pub.error_exit = err_exit;
	e->pub.output_message = quiet;
	return &e->pub;
}

/* The source holds the whole image up to its EOI, so the library never asks for more. */
static void src_init(j_decompress_ptr c) { }
static boolean src_fill(j_decompress_ptr c) { ERREXIT(c, JERR_INPUT_EOF); return FALSE; }
static void src_skip(j_decompress_ptr c, long n)
{
	if (n > (long) c->src->bytes_in_buffer)
		ERREXIT(c, JERR_INPUT_EOF);
	c->src->next_input_byte += n;
	c->src->bytes_in_buffer -= n;
}

static void dst_init(j_compress_ptr c)
{
	dest_t *d = (dest_t *) c->dest;
	d->size = 65536;
	d->pub.next_output_byte = d->buf = malloc(d->size);
	d->pub.free_in_buffer = d->size;
}

/* Called with the whole buffer full: doubles it. */
static boolean dst_grow(j_compress_ptr c)
{
	dest_t *d = (dest_t *) c->dest;
	d->buf = realloc(d->buf, 2 * d->size);
	d->pub.next_output_byte = d->buf + d->size;
	d->pub.free_in_buffer = d->size;
	d->size *= 2;
	return TRUE;
}

static void dst_term(j_compress_ptr c) { }

static J_COLOR_SPACE space(int cs)
{
	return cs == T_GRAY ? JCS_GRAYSCALE : cs == T_CMYK ? JCS_CMYK : JCS_RGB;
}

int NAME(ijg_dec, BITS)(const unsigned char *p, jinfo *in, int cs, int fast, void *out, char *msg)
{
	static const int types[] = { 0, T_GRAY, T_RGB, T_YCC, T_CMYK, T_YCCK };
	struct jpeg_decompress_struct c;
	struct jpeg_source_mgr src = { p, in->len, src_init, src_fill, src_skip,
		jpeg_resync_to_restart, src_init };
	err_t e;
	size_t row;
	JSAMPROW r;

	c.err = errors(&e);
	if (setjmp(e.jb)) {
		e.pub.format_message((j_common_ptr) &c, msg);
		jpeg_destroy_decompress(&c);
		return e.pub.msg_code == JERR_BAD_HUFF_TABLE ? -2 : -1;
	}
	jpeg_create_decompress(&c);
	c.src = &src;
	jpeg_read_header(&c, TRUE);
	/* Lossless colours are stored as given, so they are taken by the number of channels. */
	if (in->mode != 0)
		c.jpeg_color_space = space(in->cs);
	else if (c.jpeg_color_space <= JCS_YCCK)
		in->cs = types[c.jpeg_color_space];
	if (out) {
		c.out_color_space = space(cs);
		c.dct_method = fast ? JDCT_IFAST : JDCT_ISLOW;
		jpeg_start_decompress(&c);
		row = (size_t) c.output_width * c.output_components;
		while (c.output_scanline < c.output_height) {
			r = (JSAMPLE *) out + c.output_scanline * row;
			jpeg_read_scanlines(&c, &r, 1);
		}
		jpeg_finish_decompress(&c);
	}
	jpeg_destroy_decompress(&c);
	return 0;
}

int NAME(ijg_enc, BITS)(const void *pix, int w, int h, int nc, int cs, const jopts *o,
	unsigned char **res, size_t *len, char *msg)
{
	struct jpeg_compress_struct c;
	dest_t d = { { NULL, 0, dst_init, dst_grow, dst_term }, NULL, 0 };
	err_t e;
	JSAMPROW r;

	c.err = errors(&e);
	if (setjmp(e.jb)) {
		e.pub.format_message((j_common_ptr) &c, msg);
		jpeg_destroy_compress(&c);
		free(d.buf);
		return -1;
	}
	jpeg_create_compress(&c);
	c.dest = &d.pub;
	c.image_width = w;
	c.image_height = h;
	c.input_components = nc;
	c.in_color_space = space(cs);
	jpeg_set_defaults(&c);
	c.data_precision = o->depth;
	if (o->mode == 1) {
		jpeg_set_colorspace(&c, c.in_color_space);
		jpeg_simple_lossless(&c, o->pred, 0);
	} else {
		jpeg_set_quality(&c, o->quality, TRUE);
		if (nc == 3) {
			c.comp_info[0].h_samp_factor = o->rate == 1 ? 1 : 2;
			c.comp_info[0].v_samp_factor = o->rate == 3 ? 2 : 1;
		}
	}
	c.optimize_coding = o->huff == 1;
	if (o->stream == 1)
		c.write_JFIF_header = c.write_Adobe_marker = FALSE;
	jpeg_start_compress(&c, TRUE);
	while (c.next_scanline < c.image_height) {
		r = (JSAMPLE *) pix + (size_t) c.next_scanline * w * nc;
		jpeg_write_scanlines(&c, &r, 1);
	}
	jpeg_finish_compress(&c);
	*res = d.buf;
	*len = d.size - d.pub.free_in_buffer;
	jpeg_destroy_compress(&c);
	return 0;
}
