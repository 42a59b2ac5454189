#!/usr/bin/env python3
"""Writes the placeholder art, sounds and videos under src/main/res and src/main/assets.

Solid-colour PNGs for the mipmaps/drawables, short silent MP3s for the training cues and one-frame
H.264 MP4s for the guide videos. Run once from the project root; the outputs are committed.
"""
import colorsys
import os
import struct
import zlib

RES = 'src/main/res'
ASSETS = 'src/main/assets'

ICON = 48      # px at xhdpi = 24dp
BACK = 8       # backgrounds stretch, so keep them small


def png(path, w, h, rgba):
    raw = b''.join(b'\0' + bytes(rgba) * w for _ in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    write(path, data)


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def rgb(hexstr, a=255):
    return [int(hexstr[i:i + 2], 16) for i in (0, 2, 4)] + [a]


def hue(i, n, s=0.6, v=0.9):
    return [int(c * 255) for c in colorsys.hsv_to_rgb(i / float(n), s, v)] + [255]


def mipmap(name, colour, size=ICON):
    png('%s/mipmap-xhdpi/%s.png' % (RES, name), size, size, colour)


def drawable(name, colour, size=ICON):
    png('%s/drawable-xhdpi/%s.png' % (RES, name), size, size, colour)


def images():
    grey, dark, blue = rgb('9E9E9E'), rgb('616161'), rgb('1E88E5')
    for n in ('ic_launcher', 'share_icon'):
        mipmap(n, blue, 96)
    for n in ('back_image', 'menu', 'data_right_arrow', 'plan_right_bottom_arrow', 'plan_right_left_arrow',
              'keyboard_button_normal', 'ease_delete_expression'):
        mipmap(n, dark)
    for n in ('camera', 'ease_default_expression'):
        mipmap(n, grey)
    mipmap('ee_1', rgb('FFCA28'))
    mipmap('voice_record_mic_image', rgb('FFFFFF'), 96)
    mipmap('cancle_send_image', rgb('E53935'), 96)
    # light backgrounds behind dark text
    mipmap('plan_table_head', rgb('BBDEFB'), BACK)
    mipmap('plan_white_body', rgb('FFFFFF'), BACK)
    mipmap('plan_white_footer', rgb('F5F5F5'), BACK)
    mipmap('chat_background_mine', rgb('BBDEFB'), BACK)
    mipmap('chat_background_others', rgb('EEEEEE'), BACK)
    # numbered sets: one hue or shade per entry so they can be told apart
    for i in range(1, 101):
        mipmap('expression_%d' % i, hue(i - 1, 100))
    for i in range(1, 15):
        mipmap('chat_record_animate_%02d' % i, [255, 255, 255, 50 + i * 14], 96)
    for side, c in (('chatto', 'FFFFFF'), ('chatfrom', '1E88E5')):
        for f in range(1, 4):
            mipmap('%s_voice_playing_f%d' % (side, f), rgb(c, 85 * f))
    for i, n in enumerate(('first', 'second', 'third', 'fourth', 'fifth', 'sixth')):
        png('%s/mipmap-xhdpi/guide_progress_%s.png' % (RES, n), 240, 8, hue(0.58, 1, 0.2 + 0.15 * i, 0.9))
    # feedback levels 1..7 from green to red; pale versions for the unselected buttons
    for i, n in enumerate(('one', 'two', 'three', 'four', 'five', 'six', 'seven')):
        c = hue(0.33 * (6 - i) / 6, 1, 0.8, 0.9)
        mipmap('feed_%s_nor' % n, c, 72)
        mipmap('feed_%s_pale' % n, c[:3] + [90], 72)
    for name, colour, size in EXTRA:
        png('%s/%s.png' % (RES, name), size[0], size[1], colour)


# placeholders for names that layouts use: (res path without .png, colour, (w, h))
EXTRA = []


def mp3(path, frames=6):
    # MPEG-1 layer III, 32 kbit/s, 44.1 kHz, mono; all-zero side info and main data = silence
    frame = b'\xff\xfb\x10\xc4' + b'\0' * 100
    write(path, frame * frames)


TRACKS = ['welcome_to_lean', 'welcome_back_and_we_continue', 'welcome_back', 'on_warm_up', 'on_extra_practice',
          'start_training', 'keep_up', 'another_side', 'next_group', 'start', 'rest', 'piece', 'second',
          'complete_for_exam', 'complete_normally', 'complete_for_extra_practice']
TRACKS += ['welcome_back_%d' % m for m in (15, 20, 25, 30, 35, 40, 45, 50, 60)]
TRACKS += ['number/%d' % n for n in range(251)]


def sounds():
    for t in TRACKS:
        mp3('%s/media/common/%s.mp3' % (ASSETS, t))


class Bits:
    def __init__(self):
        self.bits = []

    def u(self, n, v):
        self.bits += [(v >> (n - 1 - i)) & 1 for i in range(n)]

    def ue(self, v):
        v += 1
        n = v.bit_length()
        self.u(n - 1, 0)
        self.u(n, v)

    def se(self, v):
        self.ue(2 * v - 1 if v > 0 else -2 * v)

    def align(self):
        while len(self.bits) % 8:
            self.bits.append(0)

    def trailing(self):
        self.bits.append(1)
        self.align()

    def bytes(self):
        return bytes(int(''.join(map(str, self.bits[i:i + 8])), 2) for i in range(0, len(self.bits), 8))


def nal(header, payload):
    out, zeros = bytearray([header]), 0
    for b in payload:
        if zeros >= 2 and b <= 3:
            out.append(3)
            zeros = 0
        out.append(b)
        zeros = zeros + 1 if b == 0 else 0
    return bytes(out)


def h264(mbs_w, mbs_h, yuv):
    sps = Bits()
    sps.u(8, 66); sps.u(8, 0xc0); sps.u(8, 30)      # baseline, level 3.0
    sps.ue(0); sps.ue(0); sps.ue(2); sps.ue(0); sps.u(1, 0)
    sps.ue(mbs_w - 1); sps.ue(mbs_h - 1)
    sps.u(1, 1); sps.u(1, 1); sps.u(1, 0); sps.u(1, 0)
    sps.trailing()
    pps = Bits()
    pps.ue(0); pps.ue(0); pps.u(1, 0); pps.u(1, 0); pps.ue(0); pps.ue(0); pps.ue(0)
    pps.u(1, 0); pps.u(2, 0); pps.se(0); pps.se(0); pps.se(0)
    pps.u(1, 1); pps.u(1, 0); pps.u(1, 0)
    pps.trailing()
    sl = Bits()
    sl.ue(0); sl.ue(7); sl.ue(0); sl.u(4, 0); sl.ue(0)   # first mb, I slice, pps, frame_num, idr_pic_id
    sl.u(1, 0); sl.u(1, 0); sl.se(0); sl.ue(1)           # ref pic marking, qp delta, no deblocking
    y, u, v = yuv
    for _ in range(mbs_w * mbs_h):
        sl.ue(25)                                        # I_PCM
        sl.align()
        for b in [y] * 256 + [u] * 64 + [v] * 64:
            sl.u(8, b)
    sl.trailing()
    return nal(0x67, sps.bytes()), nal(0x68, pps.bytes()), nal(0x65, sl.bytes())


def box(t, *parts):
    d = b''.join(parts)
    return struct.pack('>I', 8 + len(d)) + t + d


def full(t, version, flags, *parts):
    return box(t, struct.pack('>I', (version << 24) | flags), *parts)


MATRIX = struct.pack('>9I', 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)


def mp4(path, size, yuv):
    sps, pps, idr = h264(size // 16, size // 16, yuv)
    sample = struct.pack('>I', len(idr)) + idr
    avcc = box(b'avcC', bytes([1, 66, 0xc0, 30, 0xff, 0xe1]), struct.pack('>H', len(sps)), sps,
               b'\x01', struct.pack('>H', len(pps)), pps)
    avc1 = box(b'avc1', b'\0' * 6, struct.pack('>H', 1), b'\0' * 16, struct.pack('>HH', size, size),
               struct.pack('>II', 0x480000, 0x480000), b'\0' * 4, struct.pack('>H', 1), b'\0' * 32,
               struct.pack('>Hh', 0x18, -1), avcc)

    def moov(offset):
        stbl = box(b'stbl', full(b'stsd', 0, 0, struct.pack('>I', 1), avc1),
                   full(b'stts', 0, 0, struct.pack('>III', 1, 1, 1000)),
                   full(b'stsc', 0, 0, struct.pack('>IIII', 1, 1, 1, 1)),
                   full(b'stsz', 0, 0, struct.pack('>III', 0, 1, len(sample))),
                   full(b'stco', 0, 0, struct.pack('>II', 1, offset)))
        minf = box(b'minf', full(b'vmhd', 0, 1, b'\0' * 8),
                   box(b'dinf', full(b'dref', 0, 0, struct.pack('>I', 1), full(b'url ', 0, 1))), stbl)
        mdia = box(b'mdia', full(b'mdhd', 0, 0, struct.pack('>IIIIHH', 0, 0, 1000, 1000, 0x55c4, 0)),
                   full(b'hdlr', 0, 0, b'\0' * 4, b'vide', b'\0' * 12, b'VideoHandler\0'), minf)
        tkhd = full(b'tkhd', 0, 3, struct.pack('>IIIII', 0, 0, 1, 0, 1000), b'\0' * 8,
                    struct.pack('>hhhH', 0, 0, 0, 0), MATRIX, struct.pack('>II', size << 16, size << 16))
        mvhd = full(b'mvhd', 0, 0, struct.pack('>IIIIIH', 0, 0, 1000, 1000, 0x10000, 0x100), b'\0' * 10,
                    MATRIX, b'\0' * 24, struct.pack('>I', 2))
        return box(b'moov', mvhd, box(b'trak', tkhd, mdia))
    ftyp = box(b'ftyp', b'isom', struct.pack('>I', 512), b'isomiso2avc1mp41')
    head = len(ftyp) + len(moov(0)) + 8
    write(path, ftyp + moov(head) + box(b'mdat', sample))


def videos():
    # one still frame each, in distinct colours (Y, Cb, Cr)
    colours = [(82, 90, 240), (145, 54, 34), (41, 240, 110), (210, 16, 146), (107, 202, 222), (170, 166, 16)]
    for i, c in enumerate(colours):
        mp4('%s/raw/guide_video_%d.mp4' % (RES, i + 1), 64, c)


if __name__ == '__main__':
    images()
    sounds()
    videos()
