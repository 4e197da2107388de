-- Stands in for the server functions of the OFD database ("版式数据库") that the document service
-- calls through OfdDocumentMapper:
--   importOfdToDBService(path) -> bigint   reads the OFD file at path (on the database server's own
--                                          file system), records it in ofd_file and keeps its
--                                          bytes in ofd_filedata; returns the file id
--   analyzeOfd(fileid)          -> boolean  unpacks that file and fills ofd_document and ofd_pages
--                                          (the text of every page); true when done
-- An OFD file is a zip archive. PostgreSQL has no unzip function, so the archive is read here in
-- plain PL/pgSQL: ofd_zip_entry finds an entry through the zip's central directory and
-- ofd_inflate decompresses it (DEFLATE, RFC 1951). The XML inside is read with XMLTABLE.
--
-- Install once into the OFD database (the tables come from the document service's Flyway scripts,
-- schema v1; these functions live in public and work on v1):
--   psql -h 127.0.0.1 -U postgres -d liankong-ofd -f stubs/sql/ofd-functions.sql
-- The caller must be allowed to read server files (superuser, or role pg_read_server_files), and
-- the database server must be able to read the path, so the OFD files must lie on its machine.

-- Reads n bits (lowest first) from src, starting at byte pos with bitcnt bits left in bitbuf.
CREATE OR REPLACE FUNCTION public.ofd_bits(src bytea, n int, INOUT pos int, INOUT bitbuf int, INOUT bitcnt int, OUT val int)
LANGUAGE plpgsql IMMUTABLE AS $$
BEGIN
    WHILE bitcnt < n LOOP
        IF pos >= length(src) THEN
            RAISE EXCEPTION 'ofd_inflate: compressed data ends early';
        END IF;
        bitbuf := bitbuf | (get_byte(src, pos) << bitcnt);
        pos := pos + 1;
        bitcnt := bitcnt + 8;
    END LOOP;
    val := bitbuf & ((1 << n) - 1);
    bitbuf := bitbuf >> n;
    bitcnt := bitcnt - n;
END $$;

-- Canonical Huffman table from code lengths (lengths[1] is symbol 0): h[1..15] counts the codes
-- of each length, h[16 + k] is the k-th symbol in code order.
CREATE OR REPLACE FUNCTION public.ofd_huffman(lengths int[]) RETURNS int[]
LANGUAGE plpgsql IMMUTABLE AS $$
DECLARE
    n    int := coalesce(array_length(lengths, 1), 0);
    h    int[] := array_fill(0, ARRAY[16 + n], ARRAY[0]);
    offs int[] := array_fill(0, ARRAY[16], ARRAY[0]);
    len  int;
BEGIN
    FOR sym IN 0 .. n - 1 LOOP
        len := lengths[sym + 1];
        h[len] := h[len] + 1;
    END LOOP;
    FOR len IN 1 .. 14 LOOP
        offs[len + 1] := offs[len] + h[len];
    END LOOP;
    FOR sym IN 0 .. n - 1 LOOP
        len := lengths[sym + 1];
        IF len <> 0 THEN
            h[16 + offs[len]] := sym;
            offs[len] := offs[len] + 1;
        END IF;
    END LOOP;
    RETURN h;
END $$;

-- Decodes one symbol with table h, reading the code bit by bit.
CREATE OR REPLACE FUNCTION public.ofd_decode(src bytea, h int[], INOUT pos int, INOUT bitbuf int, INOUT bitcnt int, OUT sym int)
LANGUAGE plpgsql IMMUTABLE AS $$
DECLARE
    code  int := 0;
    first int := 0;
    idx   int := 0;
    cnt   int;
BEGIN
    FOR len IN 1 .. 15 LOOP
        IF bitcnt = 0 THEN
            IF pos >= length(src) THEN
                RAISE EXCEPTION 'ofd_inflate: compressed data ends early';
            END IF;
            bitbuf := get_byte(src, pos);
            pos := pos + 1;
            bitcnt := 8;
        END IF;
        code := code | (bitbuf & 1);
        bitbuf := bitbuf >> 1;
        bitcnt := bitcnt - 1;
        cnt := h[len];
        IF code - cnt < first THEN
            sym := h[16 + idx + (code - first)];
            RETURN;
        END IF;
        idx := idx + cnt;
        first := (first + cnt) << 1;
        code := code << 1;
    END LOOP;
    RAISE EXCEPTION 'ofd_inflate: invalid Huffman code';
END $$;

-- Decompresses raw DEFLATE data (zip compression method 8).
CREATE OR REPLACE FUNCTION public.ofd_inflate(src bytea) RETURNS bytea
LANGUAGE plpgsql IMMUTABLE STRICT AS $$
DECLARE
    lbase   CONSTANT int[] := '{3,4,5,6,7,8,9,10,11,13,15,17,19,23,27,31,35,43,51,59,67,83,99,115,131,163,195,227,258}';
    lext    CONSTANT int[] := '{0,0,0,0,0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5,0}';
    dbase   CONSTANT int[] := '{1,2,3,4,5,7,9,13,17,25,33,49,65,97,129,193,257,385,513,769,1025,1537,2049,3073,4097,6145,8193,12289,16385,24577}';
    dext    CONSTANT int[] := '{0,0,0,0,1,1,2,2,3,3,4,4,5,5,6,6,7,7,8,8,9,9,10,10,11,11,12,12,13,13}';
    clorder CONSTANT int[] := '{16,17,18,0,8,7,9,6,10,5,11,4,12,3,13,2,14,1,15}';
    pos     int := 0;
    bitbuf  int := 0;
    bitcnt  int := 0;
    outbuf  int[] := '{}';
    outlen  int := 0;
    last    int := 0;
    btype   int;
    v       int;
    sym     int;
    len     int;
    dist    int;
    nlen    int;
    ndist   int;
    ncode   int;
    i       int;
    lengths int[];
    lcode   int[];
    dcode   int[];
BEGIN
    WHILE last = 0 LOOP
        SELECT b.pos, b.bitbuf, b.bitcnt, b.val INTO pos, bitbuf, bitcnt, last FROM public.ofd_bits(src, 1, pos, bitbuf, bitcnt) b;
        SELECT b.pos, b.bitbuf, b.bitcnt, b.val INTO pos, bitbuf, bitcnt, btype FROM public.ofd_bits(src, 2, pos, bitbuf, bitcnt) b;
        IF btype = 0 THEN
            -- stored block: from the next byte, LEN and its complement, then LEN bytes
            bitbuf := 0;
            bitcnt := 0;
            IF pos + 4 > length(src) THEN
                RAISE EXCEPTION 'ofd_inflate: compressed data ends early';
            END IF;
            len := get_byte(src, pos) + (get_byte(src, pos + 1) << 8);
            pos := pos + 4;
            IF pos + len > length(src) THEN
                RAISE EXCEPTION 'ofd_inflate: compressed data ends early';
            END IF;
            FOR k IN 0 .. len - 1 LOOP
                outlen := outlen + 1;
                outbuf[outlen] := get_byte(src, pos + k);
            END LOOP;
            pos := pos + len;
            CONTINUE;
        ELSIF btype = 1 THEN
            -- fixed codes
            lengths := array_fill(8, ARRAY[144]) || array_fill(9, ARRAY[112]) || array_fill(7, ARRAY[24]) || array_fill(8, ARRAY[8]);
            lcode := public.ofd_huffman(lengths);
            dcode := public.ofd_huffman(array_fill(5, ARRAY[30]));
        ELSIF btype = 2 THEN
            -- dynamic codes: the code lengths come first, themselves Huffman coded
            SELECT b.pos, b.bitbuf, b.bitcnt, b.val INTO pos, bitbuf, bitcnt, v FROM public.ofd_bits(src, 5, pos, bitbuf, bitcnt) b;
            nlen := v + 257;
            SELECT b.pos, b.bitbuf, b.bitcnt, b.val INTO pos, bitbuf, bitcnt, v FROM public.ofd_bits(src, 5, pos, bitbuf, bitcnt) b;
            ndist := v + 1;
            SELECT b.pos, b.bitbuf, b.bitcnt, b.val INTO pos, bitbuf, bitcnt, v FROM public.ofd_bits(src, 4, pos, bitbuf, bitcnt) b;
            ncode := v + 4;
            lengths := array_fill(0, ARRAY[19]);
            FOR k IN 1 .. ncode LOOP
                SELECT b.pos, b.bitbuf, b.bitcnt, b.val INTO pos, bitbuf, bitcnt, v FROM public.ofd_bits(src, 3, pos, bitbuf, bitcnt) b;
                lengths[clorder[k] + 1] := v;
            END LOOP;
            lcode := public.ofd_huffman(lengths);
            lengths := array_fill(0, ARRAY[nlen + ndist]);
            i := 0;
            WHILE i < nlen + ndist LOOP
                SELECT b.pos, b.bitbuf, b.bitcnt, b.sym INTO pos, bitbuf, bitcnt, sym FROM public.ofd_decode(src, lcode, pos, bitbuf, bitcnt) b;
                IF sym < 16 THEN
                    i := i + 1;
                    lengths[i] := sym;
                ELSE
                    IF sym = 16 THEN
                        IF i = 0 THEN
                            RAISE EXCEPTION 'ofd_inflate: repeat with no previous length';
                        END IF;
                        len := lengths[i];
                        SELECT b.pos, b.bitbuf, b.bitcnt, b.val INTO pos, bitbuf, bitcnt, v FROM public.ofd_bits(src, 2, pos, bitbuf, bitcnt) b;
                        v := v + 3;
                    ELSIF sym = 17 THEN
                        len := 0;
                        SELECT b.pos, b.bitbuf, b.bitcnt, b.val INTO pos, bitbuf, bitcnt, v FROM public.ofd_bits(src, 3, pos, bitbuf, bitcnt) b;
                        v := v + 3;
                    ELSE
                        len := 0;
                        SELECT b.pos, b.bitbuf, b.bitcnt, b.val INTO pos, bitbuf, bitcnt, v FROM public.ofd_bits(src, 7, pos, bitbuf, bitcnt) b;
                        v := v + 11;
                    END IF;
                    IF i + v > nlen + ndist THEN
                        RAISE EXCEPTION 'ofd_inflate: too many code lengths';
                    END IF;
                    FOR k IN 1 .. v LOOP
                        i := i + 1;
                        lengths[i] := len;
                    END LOOP;
                END IF;
            END LOOP;
            lcode := public.ofd_huffman(lengths[1:nlen]);
            dcode := public.ofd_huffman(lengths[nlen + 1:nlen + ndist]);
        ELSE
            RAISE EXCEPTION 'ofd_inflate: invalid block type';
        END IF;

        -- literals, and lengths with distances back into the output
        LOOP
            SELECT b.pos, b.bitbuf, b.bitcnt, b.sym INTO pos, bitbuf, bitcnt, sym FROM public.ofd_decode(src, lcode, pos, bitbuf, bitcnt) b;
            IF sym < 256 THEN
                outlen := outlen + 1;
                outbuf[outlen] := sym;
            ELSIF sym = 256 THEN
                EXIT;
            ELSE
                sym := sym - 256;
                IF sym > 29 THEN
                    RAISE EXCEPTION 'ofd_inflate: invalid length code';
                END IF;
                SELECT b.pos, b.bitbuf, b.bitcnt, b.val INTO pos, bitbuf, bitcnt, v FROM public.ofd_bits(src, lext[sym], pos, bitbuf, bitcnt) b;
                len := lbase[sym] + v;
                SELECT b.pos, b.bitbuf, b.bitcnt, b.sym INTO pos, bitbuf, bitcnt, sym FROM public.ofd_decode(src, dcode, pos, bitbuf, bitcnt) b;
                IF sym > 29 THEN
                    RAISE EXCEPTION 'ofd_inflate: invalid distance code';
                END IF;
                SELECT b.pos, b.bitbuf, b.bitcnt, b.val INTO pos, bitbuf, bitcnt, v FROM public.ofd_bits(src, dext[sym + 1], pos, bitbuf, bitcnt) b;
                dist := dbase[sym + 1] + v;
                IF dist > outlen THEN
                    RAISE EXCEPTION 'ofd_inflate: distance too far back';
                END IF;
                FOR k IN 1 .. len LOOP
                    outbuf[outlen + 1] := outbuf[outlen + 1 - dist];
                    outlen := outlen + 1;
                END LOOP;
            END IF;
        END LOOP;
    END LOOP;
    IF outlen = 0 THEN
        RETURN ''::bytea;
    END IF;
    RETURN (SELECT decode(string_agg(lpad(to_hex(t.b), 2, '0'), '' ORDER BY t.n), 'hex')
            FROM unnest(outbuf) WITH ORDINALITY AS t(b, n));
END $$;

-- Little-endian unsigned 16 and 32 bit numbers of a zip header.
CREATE OR REPLACE FUNCTION public.ofd_u16(b bytea, p int) RETURNS int
LANGUAGE sql IMMUTABLE AS $$
    SELECT get_byte(b, p) + (get_byte(b, p + 1) << 8)
$$;

CREATE OR REPLACE FUNCTION public.ofd_u32(b bytea, p int) RETURNS bigint
LANGUAGE sql IMMUTABLE AS $$
    SELECT public.ofd_u16(b, p) + (public.ofd_u16(b, p + 2)::bigint << 16)
$$;

-- The content of one entry of a zip archive (its name as in the archive, a leading "/" ignored),
-- or null when the archive has no such entry.
CREATE OR REPLACE FUNCTION public.ofd_zip_entry(zip bytea, entry text) RETURNS bytea
LANGUAGE plpgsql IMMUTABLE STRICT AS $$
DECLARE
    p      int;
    n      int;
    method int;
    csize  int;
    nlen   int;
    lho    int;
    start  int;
BEGIN
    entry := ltrim(entry, '/');
    -- end of central directory record (PK\5\6), searched backwards past a possible comment
    p := length(zip) - 22;
    WHILE p >= 0 AND NOT (get_byte(zip, p) = 80 AND get_byte(zip, p + 1) = 75
                          AND get_byte(zip, p + 2) = 5 AND get_byte(zip, p + 3) = 6) LOOP
        p := p - 1;
    END LOOP;
    IF p < 0 THEN
        RAISE EXCEPTION 'not a zip archive';
    END IF;
    n := public.ofd_u16(zip, p + 10);
    p := public.ofd_u32(zip, p + 16);
    -- central directory headers (PK\1\2): method, compressed size, name, local header offset
    FOR k IN 1 .. n LOOP
        method := public.ofd_u16(zip, p + 10);
        csize := public.ofd_u32(zip, p + 20);
        nlen := public.ofd_u16(zip, p + 28);
        lho := public.ofd_u32(zip, p + 42);
        IF convert_from(substring(zip FROM p + 47 FOR nlen), 'UTF8') = entry THEN
            start := lho + 30 + public.ofd_u16(zip, lho + 26) + public.ofd_u16(zip, lho + 28);
            IF method = 0 THEN
                RETURN substring(zip FROM start + 1 FOR csize);
            ELSIF method = 8 THEN
                RETURN public.ofd_inflate(substring(zip FROM start + 1 FOR csize));
            END IF;
            RAISE EXCEPTION 'zip entry % uses unsupported compression method %', entry, method;
        END IF;
        p := p + 46 + nlen + public.ofd_u16(zip, p + 30) + public.ofd_u16(zip, p + 32);
    END LOOP;
    RETURN NULL;
END $$;

-- An XML part of the OFD package; loc is relative to the part base, or absolute with a leading "/".
CREATE OR REPLACE FUNCTION public.ofd_part(zip bytea, base text, loc text) RETURNS xml
LANGUAGE plpgsql IMMUTABLE AS $$
DECLARE
    name text := CASE WHEN loc LIKE '/%' THEN loc ELSE regexp_replace(base, '[^/]*$', '') || loc END;
    data bytea := public.ofd_zip_entry(zip, name);
BEGIN
    IF data IS NULL THEN
        RAISE EXCEPTION 'OFD part % is missing', name;
    END IF;
    RETURN xmlparse(DOCUMENT convert_from(data, 'UTF8'));
END $$;

CREATE OR REPLACE FUNCTION public.importOfdToDBService(p_path text) RETURNS bigint
LANGUAGE plpgsql SET search_path = v1, public AS $$
DECLARE
    data bytea := pg_read_binary_file(p_path);
    uuid varchar(36) := gen_random_uuid()::text;
    id   bigint;
BEGIN
    IF public.ofd_zip_entry(data, 'OFD.xml') IS NULL THEN
        RAISE EXCEPTION '% is not an OFD file (no OFD.xml)', p_path;
    END IF;
    INSERT INTO ofd_file (filename, fileuuid, doccount) VALUES (p_path, uuid, 0) RETURNING fileid INTO id;
    INSERT INTO ofd_filedata (fileid, fileuuid, filedata) VALUES (id, uuid, data);
    RETURN id;
END $$;

CREATE OR REPLACE FUNCTION public.analyzeOfd(p_fileid bigint) RETURNS boolean
LANGUAGE plpgsql SET search_path = v1, public AS $$
DECLARE
    uuid     varchar(36);
    data     bytea;
    ofdxml   xml;
    docxml   xml;
    pagetext text;
    doc      record;
    page     record;
    docs     int := 0;
    pages    int;
BEGIN
    SELECT fileuuid, filedata INTO uuid, data FROM ofd_filedata WHERE fileid = p_fileid;
    IF NOT FOUND THEN
        RETURN false;
    END IF;
    DELETE FROM ofd_pages WHERE fileid = p_fileid;
    DELETE FROM ofd_document WHERE fileid = p_fileid;
    ofdxml := public.ofd_part(data, '', 'OFD.xml');
    FOR doc IN SELECT * FROM XMLTABLE('//*[local-name()="DocBody"]/*[local-name()="DocRoot"]' PASSING ofdxml
                                      COLUMNS n FOR ORDINALITY, root text PATH '.') LOOP
        docxml := public.ofd_part(data, '', trim(doc.root));
        pages := 0;
        FOR page IN SELECT * FROM XMLTABLE('//*[local-name()="Pages"]/*[local-name()="Page"]' PASSING docxml
                                           COLUMNS n FOR ORDINALITY, id bigint PATH '@ID', loc text PATH '@BaseLoc') LOOP
            SELECT string_agg(t.txt, '' ORDER BY t.n) INTO pagetext
            FROM XMLTABLE('//*[local-name()="TextCode"]' PASSING public.ofd_part(data, trim(doc.root), trim(page.loc))
                          COLUMNS n FOR ORDINALITY, txt text PATH '.') AS t;
            INSERT INTO ofd_pages (fileuuid, fileid, docnum, pagenum, pageid, textcontent)
            VALUES (uuid, p_fileid, doc.n - 1, page.n, page.id, coalesce(pagetext, ''));
            pages := pages + 1;
        END LOOP;
        INSERT INTO ofd_document (fileuuid, fileid, docnum, current, hasannots, hascustomtags, hassignatures, hasattachements, pages)
        VALUES (uuid, p_fileid, doc.n - 1, true,
                xpath_exists('/*/*[local-name()="Annotations"]', docxml),
                xpath_exists('/*/*[local-name()="CustomTags"]', docxml),
                xpath_exists('//*[local-name()="DocBody"][' || doc.n || ']/*[local-name()="Signatures"]', ofdxml),
                xpath_exists('/*/*[local-name()="Attachments"]', docxml),
                pages);
        docs := docs + 1;
    END LOOP;
    UPDATE ofd_file SET doccount = docs WHERE fileid = p_fileid;
    RETURN true;
END $$;
