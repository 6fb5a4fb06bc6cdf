-- pregenerated_entries.db, the app's bundled asset: the premade spells read by PremadeSpellActivity and
-- PremadeSpellNameViewHolder (which reads the spells columns by position: keep their order).
-- build/resources.sh builds the database from this file into the app's assets.
-- school: 0 Abjuration, 1 Conjuration, 2 Divination, 3 Enchantment, 4 Evocation, 5 Illusion,
-- 6 Necromancy, 7 Transmutation. eq1..eq8 are ids in equations.
PRAGMA user_version = 1;
CREATE TABLE spells (
    id INTEGER PRIMARY KEY, name TEXT NOT NULL, school INTEGER,
    ritual INTEGER, v INTEGER, s INTEGER, m INTEGER, concentration INTEGER, prepared INTEGER,
    materials TEXT, range TEXT, castingTime TEXT, duration TEXT, description TEXT,
    eq1 INTEGER, eq2 INTEGER, eq3 INTEGER, eq4 INTEGER, eq5 INTEGER, eq6 INTEGER, eq7 INTEGER, eq8 INTEGER,
    isBard INTEGER, isCleric INTEGER, isDruid INTEGER, isPaladin INTEGER, isRanger INTEGER,
    isSorcerer INTEGER, isWarlock INTEGER, isWizard INTEGER,
    level INTEGER NOT NULL);
CREATE TABLE equations (
    id INTEGER PRIMARY KEY, name TEXT, attackRoll INTEGER, equation1 TEXT, equation2 TEXT,
    equation3 TEXT, spellScale TEXT, tags TEXT, damageType TEXT);
INSERT INTO equations VALUES
    (1, 'Ember Dart', 1, '1d20 + Int Mod + PB', '1d10[Fire]', '', '', 'Spell Attack, Fire', 'Fire'),
    (2, 'Frost Lance', 1, '1d20 + Int Mod + PB', '1d8[Cold]', '', '', 'Spell Attack, Cold', 'Cold'),
    (3, 'Mending Touch', 0, '1d8 + Wis Mod', '', '', '1d8', 'Healing', ''),
    (4, 'Thunder Ring', 0, '3d6[Thunder]', '', '', '1d6', 'Spell Save, Thunder', 'Thunder'),
    (5, 'Sunburst Orb', 0, '8d6[Fire]', '', '', '1d6', 'Spell Save, Fire', 'Fire');
INSERT INTO spells VALUES
    (1, 'Ember Dart', 4, 0, 1, 1, 0, 0, 0, '', '120 feet', '1 action', 'Instantaneous',
     'A mote of flame streaks at a creature you can see.', 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL,
     0, 0, 0, 0, 0, 1, 0, 1, 0),
    (2, 'Frost Lance', 4, 0, 1, 1, 0, 0, 0, '', '60 feet', '1 action', 'Instantaneous',
     'A spear of ice strikes a creature within range.', 2, NULL, NULL, NULL, NULL, NULL, NULL, NULL,
     0, 0, 1, 0, 0, 1, 1, 1, 0),
    (3, 'Mending Touch', 6, 0, 1, 1, 0, 0, 0, '', 'Touch', '1 action', 'Instantaneous',
     'A creature you touch regains hit points.', 3, NULL, NULL, NULL, NULL, NULL, NULL, NULL,
     1, 1, 1, 1, 1, 0, 0, 0, 1),
    (4, 'Quiet Ward', 0, 1, 1, 1, 1, 1, 0, 'a pinch of chalk', ': Self', '1 minute', 'Up to 1 hour',
     'A faint ward hums around you, muffling sound within 10 feet.', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL,
     1, 1, 0, 0, 1, 0, 0, 1, 1),
    (5, 'Thunder Ring', 4, 0, 1, 1, 0, 0, 0, '', ': Self', '1 action', 'Instantaneous',
     'A ring of thunder bursts outward from you.', 4, NULL, NULL, NULL, NULL, NULL, NULL, NULL,
     1, 0, 1, 0, 0, 1, 0, 1, 2),
    (6, 'Sunburst Orb', 4, 0, 1, 1, 1, 0, 0, 'a bead of amber', '150 feet', '1 action', 'Instantaneous',
     'An orb of **flame** erupts in a 20-foot sphere.', 5, NULL, NULL, NULL, NULL, NULL, NULL, NULL,
     0, 0, 0, 0, 0, 1, 0, 1, 3),
    (7, 'Veil of Mist', 5, 0, 1, 0, 1, 1, 0, 'a drop of water', '60 feet', '1 action', 'Up to 10 minutes',
     'A bank of glittering mist hides a 20-foot cube.', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL,
     1, 0, 0, 0, 0, 1, 1, 1, 2);
