-- Stands in for the server functions of the OFD database ("版式数据库") that the document service
-- calls through OfdDocumentMapper:
--   importOfdToDBService(path) -> bigint   reads the OFD file at path (on the database server's own
--                                          file system), records it in ofd_file and keeps its
--                                          bytes in ofd_filedata; returns the file id
--   analyzeOfd(fileid)          -> boolean  unpacks that file (at the path recorded in ofd_file)
--                                          and fills ofd_document and ofd_pages (the text of every
--                                          page); true when done
-- An OFD file is a zip archive. PostgreSQL has no unzip function, so the archive is read with
-- Debian's unzip, run on the database server through COPY ... FROM PROGRAM: "unzip -Z1" lists the
-- entries and "unzip -p" writes one out, base64 encoded so that its bytes come through COPY
-- unchanged. The XML inside is read with XMLTABLE.
--
-- Install once into the OFD database (the tables come from the document service's Flyway scripts,
-- schema v1; these functions live in public and work on v1):
--   psql -h 127.0.0.1 -U postgres -d liankong-ofd -f stubs/sql/ofd-functions.sql
-- The caller must be allowed to run programs on the database server (COPY ... FROM PROGRAM) and to
-- read server files (pg_read_binary_file): a superuser, or a role granted pg_execute_server_program
-- and pg_read_server_files and EXECUTE on pg_read_binary_file(text). unzip must be installed on the
-- database server's machine (apt-get install -y unzip), and the server's user (postgres) must be
-- able to read the path, so the OFD files must lie on that machine.

-- s quoted for the shell: in single quotes, each ' in it written as '\''.
CREATE OR REPLACE FUNCTION public.ofd_shell_quote(s text) RETURNS text
LANGUAGE sql IMMUTABLE STRICT AS $$
    SELECT '''' || replace(s, '''', '''\''''') || ''''
$$;

-- The lines that a shell command prints, in order. The command runs on the database server, as
-- its user, through COPY ... FROM PROGRAM; it fails when the command exits with a status other
-- than 0. CSV with control characters as delimiter and quote takes each line as it is (the text
-- format would read backslashes and tabs).
CREATE OR REPLACE FUNCTION public.ofd_program_lines(command text) RETURNS text[]
LANGUAGE plpgsql AS $$
DECLARE
    lines text[];
BEGIN
    CREATE TEMP TABLE ofd_program_output (n int GENERATED ALWAYS AS IDENTITY, line text);
    EXECUTE format('COPY pg_temp.ofd_program_output (line) FROM PROGRAM %L WITH (FORMAT csv, DELIMITER %L, QUOTE %L, ENCODING %L)',
                   command, E'\x01', E'\x02', 'UTF8');
    SELECT array_agg(coalesce(line, '') ORDER BY n) INTO lines FROM pg_temp.ofd_program_output;
    DROP TABLE pg_temp.ofd_program_output;
    RETURN coalesce(lines, '{}');
END $$;

-- The names of the entries of the zip archive at path. unzip gets the archive as its standard
-- input (/dev/stdin), since it would take wildcards in an archive name as a pattern; its exit
-- status 1 is a warning only (an empty archive lists the line "Empty zipfile.").
CREATE OR REPLACE FUNCTION public.ofd_zip_names(path text) RETURNS text[]
LANGUAGE plpgsql AS $$
BEGIN
    RETURN public.ofd_program_lines(format('unzip -Z1 /dev/stdin < %s || [ $? -eq 1 ]', public.ofd_shell_quote(path)));
EXCEPTION WHEN external_routine_exception THEN
    RAISE EXCEPTION 'not a zip archive';
END $$;

-- The content of one entry of the zip archive at path (its name as in the archive, a leading "/"
-- ignored), or null when names, the archive's entry names, lack it. unzip -p takes the name as a
-- wildcard pattern, so \ * ? [ ] in it are escaped with a backslash.
CREATE OR REPLACE FUNCTION public.ofd_zip_entry(path text, names text[], entry text) RETURNS bytea
LANGUAGE plpgsql STRICT AS $$
BEGIN
    entry := ltrim(entry, '/');
    IF NOT entry = ANY (names) THEN
        RETURN NULL;
    END IF;
    RETURN decode(array_to_string(public.ofd_program_lines(format('unzip -p /dev/stdin %s < %s | base64 -w0',
                      public.ofd_shell_quote(regexp_replace(entry, '([][*?\\])', '\\\1', 'g')),
                      public.ofd_shell_quote(path))), ''), 'base64');
END $$;

-- An XML part of the OFD package; loc is relative to the part base, or absolute with a leading "/".
CREATE OR REPLACE FUNCTION public.ofd_part(path text, names text[], base text, loc text) RETURNS xml
LANGUAGE plpgsql AS $$
DECLARE
    name text := CASE WHEN loc LIKE '/%' THEN loc ELSE regexp_replace(base, '[^/]*$', '') || loc END;
    data bytea := public.ofd_zip_entry(path, names, name);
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
    IF NOT 'OFD.xml' = ANY (public.ofd_zip_names(p_path)) THEN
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
    path     text;
    names    text[];
    ofdxml   xml;
    docxml   xml;
    pagetext text;
    doc      record;
    page     record;
    docs     int := 0;
    pages    int;
BEGIN
    SELECT d.fileuuid, f.filename INTO uuid, path FROM ofd_filedata d JOIN ofd_file f ON f.fileid = d.fileid
    WHERE d.fileid = p_fileid;
    IF NOT FOUND THEN
        RETURN false;
    END IF;
    DELETE FROM ofd_pages WHERE fileid = p_fileid;
    DELETE FROM ofd_document WHERE fileid = p_fileid;
    names := public.ofd_zip_names(path);
    ofdxml := public.ofd_part(path, names, '', 'OFD.xml');
    FOR doc IN SELECT * FROM XMLTABLE('//*[local-name()="DocBody"]/*[local-name()="DocRoot"]' PASSING ofdxml
                                      COLUMNS n FOR ORDINALITY, root text PATH '.') LOOP
        docxml := public.ofd_part(path, names, '', trim(doc.root));
        pages := 0;
        FOR page IN SELECT * FROM XMLTABLE('//*[local-name()="Pages"]/*[local-name()="Page"]' PASSING docxml
                                           COLUMNS n FOR ORDINALITY, id bigint PATH '@ID', loc text PATH '@BaseLoc') LOOP
            SELECT string_agg(t.txt, '' ORDER BY t.n) INTO pagetext
            FROM XMLTABLE('//*[local-name()="TextCode"]' PASSING public.ofd_part(path, names, trim(doc.root), trim(page.loc))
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
