-- Chord rows of both databases (assets mysongs and ensongs), written with the ensongs note names
-- (C C# D D# E F F# G G# A A# B); mysongs.sql renames them for the other note system.
-- chord: one character a string (G C E A in tuning 1), the fret in hex or x for a muted string.
-- fingers: 0 for none, else 1..4. barre: 0, or the barre fret in hex and the first and last string
-- of the bar in the six-string frame (ukulele string i is i+2). first: the top fret shown, in hex.
CREATE TABLE env (name TEXT, value TEXT);
CREATE TABLE uk_chords (root TEXT, type TEXT, bass TEXT, tuning INTEGER,
                        chord TEXT, fingers TEXT, barre TEXT, first TEXT);

INSERT INTO uk_chords VALUES ('C','','',1,'0003','0003','0','1');
