-- ensongs: the note system with B, as chords.sql writes it.
-- equal to the string resource ensongs; a stored copy with another version is replaced
INSERT INTO env VALUES ('version', '1');
