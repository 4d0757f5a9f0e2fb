-- mysongs: the note system with H, where B is B-flat and H is B.
UPDATE uk_chords SET
  root = CASE root WHEN 'A#' THEN 'B' WHEN 'B' THEN 'H' ELSE root END,
  bass = CASE bass WHEN 'A#' THEN 'B' WHEN 'B' THEN 'H' ELSE bass END;
-- equal to the string resource mysongs; a stored copy with another version is replaced
INSERT INTO env VALUES ('version', '1');
