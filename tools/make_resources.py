#!/usr/bin/env python3
"""Writes the game data into src/main/resources/r0.xdf .. r13.xdf (r3 is never loaded).

Art is blank: flat-colour PNGs cut the way the code cuts them, and .sprite tables with enough
frames and actions. Also configure.cfg, the ten stages, their tile maps and dialogs, and six
Standard MIDI files. Python 3 standard library only; run it from anywhere.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def be(fmt, *v):
    return struct.pack('>' + fmt, *v)


def utf(s):
    b = s.encode('utf-8')
    return be('H', len(b)) + b


def jhash(s):
    h = 0
    for c in s:
        h = (31 * h + ord(c)) & 0xFFFFFFFF
    return h - (1 << 32) if h & 0x80000000 else h


# ---- containers -------------------------------------------------------------------------

def xdf(files):
    """Archive: tag, format 256, count, 0, index sorted by name hash, then the raw (type 0) entries."""
    rows = sorted((jhash(n), d) for n, d in files.items())
    assert len(set(h for h, _ in rows)) == len(rows), 'hash clash'
    off = 17 + 13 * len(rows)
    index = body = b''
    for h, d in rows:
        index += be('iiib', h, len(d), off, 0)
        body += d
        off += len(d)
    return utf('XDF') + be('iii', 256, len(rows), 0) + index + body


def png(w, h, rgb, right=None):
    """One colour; with right, the right half in that colour."""
    def chunk(tag, data):
        return be('I', len(data)) + tag + data + be('I', zlib.crc32(tag + data) & 0xFFFFFFFF)
    px = lambda c, n: bytes([c >> 16 & 255, c >> 8 & 255, c & 255]) * n
    row = b'\0' + (px(rgb, w) if right is None else px(rgb, w // 2) + px(right, w - w // 2))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', be('IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def sprite(w, h, frames, actions, steps=4, reach=0):
    """One module (the whole image); every frame draws it with the origin at the bottom centre
    and has one box (the image; after frame 0, the body, widened by reach: an enemy's hit area)
    and one point (its middle); action a shows frames a..a+steps-1.
    Bounds and box ends are inclusive, as the collision code reads them (like TileGrid.cellRect):
    the bottom row is -1, so a body placed on a tile's top edge rests on it."""
    x, y = -(w // 2), -h
    frame = lambda r: be('3i', 1, 1, 1) + be('4i', y, -1, x, x + w - 1) + be('4i', 0, x, y, 0) \
        + be('4i', x - r, y, w - 1 + 2 * r, h) + be('2i', 0, y // 2)
    d = be('iBB', 0x53505258, 0x21, 1) + be('i', 1) + be('4i', 0, 0, w, h)
    d += be('i', frames) + frame(0) + frame(reach) * (frames - 1) + be('i', actions)
    for a in range(actions):
        d += be('iBi', steps, 1, 0) + b''.join(be('2i', (a + s) % frames, 1) for s in range(steps))
    return d


def midi(notes):
    """Format 0, one track, 96 ticks per beat: the notes as quarter notes, then a rest."""
    ev = b'\x00\xff\x51\x03\x07\xa1\x20\x00\xc0\x00'
    for n in notes:
        ev += bytes([0, 0x90, n, 80, 96, 0x80, n, 0])
    ev += b'\x60\xff\x2f\x00'
    return b'MThd' + be('IHHH', 6, 0, 1, 96) + b'MTrk' + be('I', len(ev)) + ev


# ---- art --------------------------------------------------------------------------------

ARCH = {i: {} for i in range(14) if i != 3}
PALETTE = [0x8C6A3C, 0x3C6A8C, 0x6A8C3C, 0x8C3C6A, 0xC8B478, 0x5A5A5A, 0xB45A3C]


def img(arc, name, w=16, h=16):
    ARCH[arc][name] = png(w, h, PALETTE[jhash(name) % len(PALETTE)])


def spr(arc, name, w=16, h=16, frames=32, actions=20, reach=0):
    img(arc, name + '.png', w, h)
    ARCH[arc][name + '.sprite'] = sprite(w, h, frames, actions, reach=reach)


def strip(arc, name, rows, cols, fw, fh):
    img(arc, name, cols * fw, rows * fh)


# r0: logo frames and the intro girl (frames 15 and 30 are drawn directly)
img(0, 'logo1.png', 120, 40)
img(0, 'logo2.png', 120, 40)
spr(0, 'gf', 48, 64)

# r1: menus, settings, shop
strip(1, 'button.png', 4, 1, 40, 30)
img(1, 'openSound.png', 120, 30)
img(1, 'openSoundGood.png', 120, 30)
spr(1, 'sound', 60, 12)
spr(1, 'menuItemBorder', 120, 20)
strip(1, 'menu.png', 13, 1, 80, 20)
spr(1, 'payServiceBg', 20, 20)
img(1, 'zhishi.png', 10, 10)
spr(1, 'smallArrow', 8, 8)
spr(1, 'bigArrow', 12, 12)
spr(1, 'upDownArrow', 10, 8)
spr(1, 'slate', 200, 24)
spr(1, 'slateEye', 16, 16)
for n in ('help', 'about', 'option', 'shopText'):
    img(1, n + '.png', 60, 20)
strip(1, 'optionText.png', 3, 1, 60, 20)
spr(1, 'optionIcon', 16, 16)
img(1, 'shopItemBorder.png', 150, 42)
img(1, 'slateFlute.png', 40, 20)
spr(1, 'shopSlate', 220, 240)
spr(1, 'shopNpc', 40, 60)
img(1, 'M.png', 10, 10)
strip(1, 'pNum.png', 1, 10, 8, 10)
for n in ('hp', 'tccw', 'speedUp', 'attackUp', 'hudun', 'fuzi', 'mao', 'feidao', 'ttkm', 'qiangli',
          'shengjia', 'm'):
    img(1, n + 'Dsc.png', 60, 14)
img(1, 'menuBg.png', 240, 320)
img(1, 'gameLogo.png', 160, 60)
img(1, 'filmBg.png', 240, 320)
spr(1, 'filmNick', 40, 40)
img(1, 'filmText.png', 200, 100)

# r2: stage select
for n in ('stage1Name', 'stage2Name', 'stage3Name'):
    img(2, n + '.png', 100, 20)
strip(2, 'stage1LVNames.png', 3, 1, 100, 20)
strip(2, 'stage2LVNames.png', 3, 1, 100, 20)
strip(2, 'stage3LVNames.png', 2, 1, 100, 20)
strip(2, 'stage1Map.png', 3, 1, 120, 80)
strip(2, 'stage2Map.png', 3, 1, 120, 80)
img(2, 'stage3_1Map.png', 120, 80)
img(2, 'stage3_2Map.png', 120, 80)
spr(2, 'choose', 20, 20)

# r4: music, track = index in MusicManager.MIDI_FILES
for i, n in enumerate(('fengmian', 'changjing1', 'changjing2', 'changjing3', 'boss', 'siwang')):
    ARCH[4][n + '.mid'] = midi([60 + i, 64 + i, 67 + i, 72 + i])

# r5 art: world-1 / boss-1 sky and cloud layers
for n in ('cloud1_1_1', 'pyramid1_1_2', 'desert1_1_2', 'pyramid1_1_1', 'desert1_1_1'):
    img(5, n + '.png', 120, 40)
for n in ('cloud1_1_4', 'cloud1_1_3', 'cloud1_1_2'):
    img(5, n + '.png', 60, 20)

# r6 hero, r7 enemies, r8 bosses, r9 stage things, r11 props, r13 shots
spr(6, 'player', 24, 40, actions=40, reach=12)
for i in range(1, 9):
    spr(7, 'enemy%d' % i, 28, 32, actions=40, reach=8)
for i in range(1, 4):
    spr(8, 'boss%d' % i, 64, 72, actions=40)
for i in range(1, 53):
    spr(9, 't%d' % i, 16, 16)
for i in range(1, 17):
    spr(11, 'prop%d' % i, 16, 16)
for i in range(1, 10):
    spr(13, 'shot%d' % i, 8, 8)

# r10 effects, particles, march units
for n in ('eatHp', 'eatSpeedUp', 'eatAttackUp', 'eatCoin', 'useSword', 'useAxe', 'useSpear', 'useDagger',
          'useTTKM', 'useTCCW', 'speedUpBuff', 'attackUpBuff', 'speedUpIcon', 'attackUpIcon', 'mummyInjure',
          'spiderInjure', 'boss1Injure', 'eBall', 'lightning', 'hit', 'explode', 'twoJump', 'relive',
          'ttkmHalo', 'attacksUp', 'useJuXiangYaoJi', 'useQiangLiYaoJi', 'rush', 'rushBrake', 'smoke',
          'dust', 'feather', 'leaf'):
    spr(10, n, 16, 16)
for n in ('ttkm', 'chariot', 'footman', 'spearman', 'bugleman'):
    spr(10, n, 32, 40)

# r12 HUD, loading bars, results, dialog heads
img(12, 'spider.png', 100, 16)
img(12, 'oxls.png', 100, 16)
strip(12, 'imgTouch.png', 1, 2, 20, 20)
spr(12, 'touchKey', 40, 40)
spr(12, 'uiHp', 60, 10)
img(12, 'uiMilkBorder.png', 60, 16)
strip(12, 'uiScoreNums.png', 1, 10, 7, 10)
strip(12, 'uiWeapon.png', 1, 4, 24, 24)
strip(12, 'uiSkill.png', 1, 2, 24, 24)
strip(12, 'uiKey.png', 1, 2, 16, 16)
img(12, 'uiBorder.png', 24, 24)
img(12, 'menuArrow.png', 16, 16)
img(12, 'buy.png', 20, 16)
spr(12, 'wudidun', 16, 16)
strip(12, 'weaponShotNums.png', 1, 10, 5, 8)
img(12, 'servic.png', 40, 16)
img(12, 'huduncao.png', 16, 16)
spr(12, 'buyMoney', 16, 16)
for n in ('bigNum', 'middleNum', 'smallNum', 'boo', 'enemyUI', 'arrow5', 'skillKey', 'weaponAndProp'):
    spr(12, n, 16, 16)
spr(12, 'boss1UI', 100, 12)
spr(12, 'boss2UI', 100, 12)
img(12, 'boss1Icon.png', 16, 16)
img(12, 'boss2Icon.png', 16, 16)
strip(12, 'score.png', 1, 11, 6, 10)
for n in ('gameOver', 'continueGame', 'relive'):
    img(12, n + '.png', 120, 30)
img(12, 'blood1.png', 60, 60)
img(12, 'blood2.png', 60, 60)
img(12, 'scoreStatistic.png', 200, 150)
strip(12, 'scoreNum.png', 1, 10, 7, 10)
strip(12, 'statisticIcon.png', 1, 4, 16, 16)
strip(12, 'scoreText.png', 4, 1, 60, 15)
img(12, 'head.png', 48, 48)
img(12, 'head_NPC.png', 48, 48)
img(12, 'corner.png', 8, 8)

# ---- configure.cfg (r5): header, MapHeader, then seven counted record arrays -------------

SWORD, AXE, SPEAR, DAGGER = (jhash(n) for n in ('holySword', 'holyAxe', 'holySpear', 'holyDagger'))
WEAPONS = [SWORD, AXE, SPEAR, DAGGER, jhash('activationWeapon')]      # each has a Direction record
HEAL, GOLD, AMMO, SHIELD, SKILL, BUFF = 1, 2, 3, 4, 5, 6   # UnitSpec effect kinds

# UnitSpec: name (id = its hash), prop sprite, category (4 = counted), value, effect kind, amount.
# Shop goods as in PlayerProfile, the activation grants, the weapons, and the stage pick-ups.
SPECS = [('yf', 1, 1, 0, HEAL, 1), ('mt', 4, 1, 1, SKILL, 1), ('zs', 9, 1, 2, BUFF, 0), ('gj', 10, 1, 1, BUFF, 0),
         ('bz', 11, 1, 0, SHIELD, 50), ('crown', 12, 1, 0, 0, 0), ('sp', 3, 1, 0, SKILL, 1), ('qi', 13, 1, 0, 0, 0),
         ('activationWeapon', 6, 2, 0, 0, 0), ('activationBonus', 5, 1, 0, GOLD, 500),
         ('holySword', 0, 2, 0, 0, 0), ('holyAxe', 6, 2, 0, 0, 0), ('holySpear', 8, 2, 0, 0, 0),
         ('holyDagger', 7, 2, 0, 0, 0), ('coin', 5, 4, 1, GOLD, 1), ('axeAmmo', 6, 1, AXE, AMMO, 5),
         ('bossKey', 12, 1, 0, 0, 0)]


def configure():
    d = be('h', 200) + be('h', 5) + utf('1') + be('h', 2)   # key repeat window (ms): 4+4 / 6+6 dash
    # groundY, startX, boss and enemy contact damage/force, enemy and boss gravity, hit lifts (GameManager.loadConfig)
    d += be('10h', 272, 120, 2, 20, 8, 8, 32, 32, 6, 6)
    d += be('62h', *([1] * 62))                           # MapHeader: global words, all 1
    # StageData 1: boss 1's moves. 8 frames, one segment (threshold 0) firing weapon 1.
    lv = be('hh', 1, 0) + be('h', 8) + be('8h', *range(1, 9)) + be('3h', 1, 1, 3)
    lv += be('14h', 2, 2, 2, 30, 2, 30, 20, 20, 30, 30, 20, 0, 20, 0)
    lv += be('i', SWORD) + be('h', 1) + be('h', 1) + be('h', 1) + be('i', SWORD) + be('h', 3)
    lv += be('3h', 0, 0, 20) + be('h', 0)
    d += be('h', 1) + lv
    # MapData 1: boss 2's moves (16 frames, one weapon, one repeat count).
    md = be('hh', 1, 0) + be('h', 16) + be('16h', *range(1, 17)) + be('h', 1)
    md += be('10h', 1, 1, -20, 0, 30, 3, 30, 30, 2, 60) + be('h', 1) + be('i', SWORD)
    md += be('h', 20) + be('h', 1) + be('h', 2) + be('9h', 0, 0, 0, 0, 20, 0, 0, 0, 0)
    d += be('h', 1) + md
    # StageDef 1: melee enemy (behaviour 1), eight animation columns.
    d += be('h', 1) + be('4h', 1, 1, 1, 0) + be('h', 8) + be('8h', *range(8)) + be('5h', 2, 5, 1, 1, 3)
    # Animation 1: shot art 1
    d += be('h', 1) + be('hh', 1, 1)
    # Direction (weapon) records: straight shots to the right
    d += be('h', len(WEAPONS)) + b''.join(be('ihi', w, 1, 1) + be('7h', 2, 0, 6, 0, 10, 0, 1) + be('h', 0)
                                          for w in WEAPONS)
    # WeightedTable 1: enemies drop a coin; 2: boss 1 drops its key item
    d += be('h', 2) + be('ih', 1, 1) + be('ih', jhash('coin'), 50) + be('ih', 2, 1) + be('ih', jhash('bossKey'), 200)
    d += be('h', len(SPECS)) + b''.join(be('ihhihh', jhash(n), *r) for n, *r in SPECS)
    return d


ARCH[5]['configure.cfg'] = configure()

# ---- stages (r5): m<w>_<l>.gdf, tile map, tileset, dialog ------------------------------

STAGES = [(1, 1), (1, 2), (1, 3), (2, 1), (2, 2), (2, 3), (3, 1), (3, 2), (4, 1), (5, 1)]
ROWS, COLS, GROUND = 20, 64, 17        # tiles; the hero walks on row GROUND, stands on row GROUND-1


def tilemap(sky):
    """rows, columns, 1 layer, then row-major cells: tile 1 solid (collision 1) on the floor
    rows and the two side columns; elsewhere tile 2 without collision, or empty where the game
    paints a sky behind the map (world 1 and the first boss's stage)."""
    solid = (1 << 8) | 8
    back = 0 if sky else 2 << 8
    cells = [solid if r >= GROUND or c in (0, COLS - 1) else back for r in range(ROWS) for c in range(COLS)]
    return be('iii', ROWS, COLS, 1) + be('%dh' % len(cells), *cells)


def thing(kind, code, x, y, image=1, target=(0, 0), link=-1):
    """Collidable: type, code, image (t<n>), hasImage, frame, tile x/y, link, target stage, spawn, facing."""
    return be('hih?hhhh', kind, code, image, True, 0, x, y, link) + be('bbhhb', target[0], target[1], -1, -1, 2)


def enemy(x):
    """Skill: sprite 1, def 1, melee, ranges, drop table 1, hp 20, start tile, facing left, 4 path points."""
    return (be('hh', 1, 1) + be('????', False, True, False, False)
            + be('12h', 2, 1, 0, 96, 96, 32, 0, 20, 20, 2, 20, 30) + be('i', 0)
            + be('3h', 0, 0, 0) + be('i', 1) + be('6h', 4, 20, x, GROUND - 1, 1, 4)
            + be('4h', x - 3, GROUND - 1, GROUND - 1, x + 3))


def gdf(w, l):
    last = (w, l) == (5, 1)
    d = utf('tile%d.png' % w) + utf('m%d_%d.map' % (w, l)) + be('3h', 100, 120, 100)
    d += be('?', (w, l) == (1, 1)) + (utf('m1_1.dlg') if (w, l) == (1, 1) else b'')
    d += be('4h', 3, GROUND - 2, 2, 100)              # hero: tile (drops onto the floor), facing right, hp
    boss = 1 if (w, l) == (4, 1) else 2 if last else 0
    d += be('h', 1) + be('h', boss) if boss else be('h', 0)
    d += be('?', boss == 1)
    if boss == 1:   # StoryScene: sprite 1, StageData 1, tiles, facing left, hp 6, patrol x range (short of the exit plate, which a grab and throw could reach), rows
        # spanA (patrol) and spanC (dive) on the floor, spanB (hover) at chest height, where thrown axes hit it; drop table 2
        d += be('11h', 1, 1, 40, GROUND - 1, 1, 6, 30, 48, GROUND - 1, GROUND - 2, GROUND - 1) + be('i', 2) + be('hh', 0, 0)
    d += be('?', boss == 2)
    if boss == 2:   # ScriptedActor: sprite 2, MapData 1, tile position and move box, hp 6
        d += be('17h', 2, 1, 48, GROUND - 1, 1, 6, 1, 36, 58, GROUND - 1, 36, 58, GROUND - 4, 48, 3, 40, 2)
        d += be('i', 0) + be('hh', 0, 0)
    xs = [20, 36] if not boss else []
    d += be('h', 1) + be('h', 1) if xs else be('h', 0)                       # enemy sprite ids
    d += be('h', len(xs)) + b''.join(enemy(x) for x in xs)
    d += be('h', 1) + be('h', 1) + be('h', 0) + be('?', True)                # stage art t1
    lists = [[] for _ in range(26)]
    if not last:
        nxt = STAGES[STAGES.index((w, l)) + 1]
        lists[8].append(thing(14, 1, COLS - 4, GROUND - 1, target=nxt))     # exit plate
    if w != 1:
        lists[25].append(thing(30, 1, 8, GROUND - 1))                        # pipe: the revive checkpoint
    if (w, l) == (1, 1):    # doors play dialogs 1 and 2 (m1_1.dlg); dialog 2 is a choice of the type-21 events 3, 4
        lists[6] += [thing(12, 1, 6, GROUND - 1), thing(12, 2, 9, GROUND - 1)]
        lists[16] += [thing(21, 3, 9, GROUND - 1, link=2), thing(21, 4, 9, GROUND - 1, link=2)]
    if boss == 1:
        lists[2].append(thing(8, 1, 1, GROUND - 1))                          # gate the activation opens
        lists[16].append(thing(21, 2, 52, GROUND - 1))                       # fired by the boss drop
        lists[17].append(thing(22, 2, 54, GROUND - 1))
        lists[19].append(thing(24, 1, 56, GROUND - 1))                       # wall opened at the end
    d += b''.join(be('h', len(t)) + b''.join(t) for t in lists)
    # milk, axe ammo and a special charge before the first enemy start the shop, weapon and special tutorials
    items = [(1, jhash('coin'), 12), (2, jhash('yf'), 28), (3, jhash('axeAmmo'), 14), (4, jhash('mt'), 16)]
    d += be('h', len(items)) + b''.join(be('iihh', c, i, x, GROUND - 2) for c, i, x in items)
    return d


for w in range(1, 6):
    ARCH[5]['tile%d.png' % w] = png(32, 16, PALETTE[w], 0x302010)
for w, l in STAGES:
    ARCH[5]['m%d_%d.gdf' % (w, l)] = gdf(w, l)
    ARCH[5]['m%d_%d.map' % (w, l)] = tilemap(w == 1 or (w, l) == (4, 1))
# dialog file: count, then id, portrait kind (0 hero, 1 NPC), line count (one page each), lines
DIALOGS = [(1, 1, ['\u524d\u65b9\u5c31\u662f\u51fa\u53e3\u3002', '\u8def\u4e0a\u5c0f\u5fc3\u654c\u4eba\u3002']),
           (2, 1, ['\u51c6\u5907\u597d\u4e86\u5417\uff1f']),
           (3, 0, ['\u51c6\u5907\u597d\u4e86']), (4, 0, ['\u8fd8\u6ca1\u6709'])]
ARCH[5]['m1_1.dlg'] = be('h', len(DIALOGS)) + b''.join(be('hhh', i, k, len(t)) + b''.join(utf(x) for x in t)
                                                       for i, k, t in DIALOGS)

os.makedirs(OUT, exist_ok=True)
for n, files in ARCH.items():
    with open(os.path.join(OUT, 'r%d.xdf' % n), 'wb') as f:
        f.write(xdf(files))
