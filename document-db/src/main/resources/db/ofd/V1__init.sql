-- OFD database (liankong-ofd), schema v1: what the OFD import functions fill
-- (importOfdToDBService / analyzeOfd, see stubs/sql/ofd-functions.sql).

-- An imported OFD file; fileid is the id the document service keeps as files.ofd_id.
CREATE TABLE ofd_file (
    fileid    bigserial PRIMARY KEY,
    filename  text,
    fileuuid  varchar(36),
    doccount  integer,
    strategy  varchar(64),
    fileinfo  text,
    thumbnail text
);

-- The bytes of an imported file.
CREATE TABLE ofd_filedata (
    fileid   bigint PRIMARY KEY,
    fileuuid varchar(36),
    filedata bytea
);

-- The documents (DocBody entries) of a file.
CREATE TABLE ofd_document (
    fileuuid        varchar(36),
    fileid          bigint,
    docnum          integer,
    version         integer,
    current         boolean,
    hasannots       boolean,
    hascustomtags   boolean,
    hassignatures   boolean,
    hasattachements boolean,
    pages           bigint
);
CREATE INDEX idx_ofd_document_fileid ON ofd_document (fileid);

-- The pages of a document with their text (searched by the document service).
CREATE TABLE ofd_pages (
    fileuuid    varchar(36),
    fileid      bigint,
    docnum      integer,
    pagenum     bigint,
    pageid      bigint,
    textcontent text
);
CREATE INDEX idx_ofd_pages_fileid ON ofd_pages (fileid);
