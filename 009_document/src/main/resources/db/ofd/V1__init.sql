-- OFD database (liankong-ofd), schema v1: what the OFD import functions fill
-- (importOfdToDBService / analyzeOfd, see stubs/sql/ofd-functions.sql) and the ofd_* entities map.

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

-- The bytes of an imported file, read by the analysis.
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

CREATE TABLE ofd_metadata (
    fileuuid       varchar(36),
    docuuid        varchar(36),
    fileid         bigint,
    createdate     timestamp,
    moddate        timestamp,
    docnum         integer,
    docusage       varchar(64),
    title          text,
    author         text,
    subject        text,
    "abstract"     text,
    keywords       text,
    creator        text,
    creatorversion text,
    customdata     text
);

CREATE TABLE ofd_annotations (
    fileuuid    varchar(36),
    fileid      bigint,
    lastmoddate timestamp,
    docnum      integer,
    pagenum     integer,
    annotid     integer,
    type        varchar(64),
    subtype     varchar(64),
    visible     boolean,
    print       boolean,
    nozoom      boolean,
    norotate    boolean,
    readonly    boolean,
    creator     text,
    remark      text
);

CREATE TABLE ofd_attachments (
    fileuuid     varchar(36),
    fileid       bigint,
    creationdate timestamp,
    moddate      timestamp,
    size         double precision,
    docnum       integer,
    attchmentid  integer,
    visible      boolean,
    name         text,
    format       varchar(64),
    usage        varchar(64)
);

CREATE TABLE ofd_customtags (
    fileuuid    varchar(36),
    fileid      bigint,
    docnum      integer,
    customtagid integer,
    content     text
);

CREATE TABLE ofd_signatures (
    fileuuid        varchar(36),
    fileid          bigint,
    signaturedate   text,
    docnum          integer,
    signatureid     integer,
    type            varchar(64),
    providername    text,
    company         text,
    version         varchar(64),
    signaturemethod text
);
