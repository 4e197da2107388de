-- OFD database (liankong-ofd), schema v1: the tables that nothing reads or writes go. The import
-- functions (stubs/sql/ofd-functions.sql) fill ofd_file, ofd_filedata, ofd_document and ofd_pages
-- only; whether a document has annotations, custom tags, signatures or attachments is kept in
-- ofd_document.
DROP TABLE ofd_metadata, ofd_annotations, ofd_attachments, ofd_customtags, ofd_signatures;
