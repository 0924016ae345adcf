-- PostgreSQL schema of the service (schema lhia_marcimex).
-- Run by Spring at every start (spring.sql.init.mode=always): every statement is idempotent.
-- Statements end with a semicolon (Spring ScriptUtils splits on it). Non-ASCII text is
-- written as U&-quoted escapes so the script reads the same in any default charset.

CREATE SCHEMA IF NOT EXISTS lhia_marcimex;

-- ---------------------------------------------------------------- roles (Rol)
CREATE TABLE IF NOT EXISTS lhia_marcimex.t_roles (
    id          bigserial PRIMARY KEY,
    descripcion varchar(255)
);

-- ---------------------------------------------------------------- conversations
CREATE TABLE IF NOT EXISTS lhia_marcimex.t_conversacion (
    id_conversacion         bigserial PRIMARY KEY,
    identificador           varchar(255),
    usuario                 varchar(255),
    fecha                   timestamp,
    numero_celular          varchar(255),
    canal                   varchar(255),
    message_initial         text,
    asignado_agente         boolean NOT NULL DEFAULT false,
    fecha_asignacion_agente timestamp,
    finalizada              boolean NOT NULL DEFAULT false,
    fecha_cierre            timestamp,
    id_roles                bigint REFERENCES lhia_marcimex.t_roles (id)
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_conversacion_detalle (
    id_conversacion_detalle bigserial PRIMARY KEY,
    rol                     text,
    mensaje                 text,
    score                   double precision NOT NULL DEFAULT 0,
    tokens                  integer NOT NULL DEFAULT 0,
    id_conversacion         bigint REFERENCES lhia_marcimex.t_conversacion (id_conversacion),
    fecha                   timestamp,
    pregunta                text
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_opciones (
    id_opciones bigserial PRIMARY KEY,
    nombre      varchar(255)
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_actividad (
    id_actividad    bigserial PRIMARY KEY,
    id_conversacion bigint REFERENCES lhia_marcimex.t_conversacion (id_conversacion),
    id_opciones     bigint REFERENCES lhia_marcimex.t_opciones (id_opciones),
    texto_pregunta  text,
    texto_respuesta text,
    fecha           timestamp
);

-- ---------------------------------------------------------------- products and carts
CREATE TABLE IF NOT EXISTS lhia_marcimex.t_products (
    id                     bigserial PRIMARY KEY,
    product_id             bigint NOT NULL UNIQUE,
    sku_id                 bigint,
    product_description    varchar(1000),
    title                  varchar(255),
    rpx_code               varchar(50),
    summary                varchar(2000),
    category               varchar(255),
    global_category        varchar(255),
    sub_category           varchar(255),
    product_type           varchar(500),
    brand                  varchar(255),
    p_sic_code             varchar(50),
    link                   varchar(1000),
    image_link             varchar(1000),
    product_price_with_tax real,
    in_stock               varchar(50),
    availability           varchar(255),
    product_status         varchar(50),
    embedding              text,
    text                   text,
    generate               bigint,
    id_document            bigint,
    is_available           boolean
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.maestro_carrito (
    id_maestro_carrito bigserial PRIMARY KEY,
    id_conversacion    bigint REFERENCES lhia_marcimex.t_conversacion (id_conversacion)
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.detalle_carrito (
    id_detalle_carrito bigserial PRIMARY KEY,
    id_producto        bigint REFERENCES lhia_marcimex.t_products (id),
    id_maestro_carrito bigint REFERENCES lhia_marcimex.maestro_carrito (id_maestro_carrito)
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_cart (
    id              bigserial PRIMARY KEY,
    id_conversacion bigint REFERENCES lhia_marcimex.t_conversacion (id_conversacion)
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_item_cart (
    id         bigserial PRIMARY KEY,
    id_product bigint REFERENCES lhia_marcimex.t_products (id),
    price      double precision,
    quantity   integer,
    title      varchar(255),
    id_cart    bigint REFERENCES lhia_marcimex.t_cart (id)
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_product_recommendation (
    id_platform     varchar(255) PRIMARY KEY,
    platform        varchar(255),
    recommendation  varchar(100),
    id_conversation varchar(255)
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_product_suggest (
    id_platform     varchar(255) PRIMARY KEY,
    platform        varchar(255),
    product_id      bigint,
    sku_id          bigint,
    unit_price      double precision,
    description     text,
    url_image       text,
    id_conversation varchar(255)
);

-- ---------------------------------------------------------------- purchases
CREATE TABLE IF NOT EXISTS lhia_marcimex.t_purchase (
    id              bigserial PRIMARY KEY,
    total_amount    double precision,
    payment_method  varchar(255),
    conversation_id varchar(255),
    observation     text,
    platform        varchar(255),
    platform_id     varchar(255),
    completed       boolean NOT NULL DEFAULT false,
    url_purchase    text,
    status          boolean NOT NULL DEFAULT true,
    order_id        varchar(255),
    order_form_id   varchar(255),
    invoiced        boolean NOT NULL DEFAULT false,
    created_at      timestamp
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_purchase_detail (
    id          bigserial PRIMARY KEY,
    product_id  bigint,
    sku_id      bigint,
    quantity    integer,
    unit_price  double precision,
    subtotal    double precision,
    description text,
    url_image   text,
    purchase_id bigint REFERENCES lhia_marcimex.t_purchase (id)
);

-- ---------------------------------------------------------------- campaigns
CREATE TABLE IF NOT EXISTS lhia_marcimex.t_canal (
    id         serial PRIMARY KEY,
    name       varchar(255) NOT NULL,
    canal_code varchar(255),
    active     boolean NOT NULL DEFAULT true
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_campaign_tags (
    id          serial PRIMARY KEY,
    name        varchar(255) NOT NULL UNIQUE,
    description text,
    active      boolean NOT NULL DEFAULT true,
    created_at  timestamp,
    canal_id    integer REFERENCES lhia_marcimex.t_canal (id)
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_user_tag (
    id              serial PRIMARY KEY,
    tag_id          integer NOT NULL REFERENCES lhia_marcimex.t_campaign_tags (id),
    id_conversacion numeric,
    created_at      timestamp DEFAULT now()
);

-- ---------------------------------------------------------------- vouchers and subscription
CREATE TABLE IF NOT EXISTS lhia_marcimex.t_subscription (
    id          bigserial PRIMARY KEY,
    description varchar(255),
    type        varchar(255),
    count_free  integer NOT NULL DEFAULT 0,
    count_use   integer NOT NULL DEFAULT 0,
    unit_cost   numeric(19, 4) NOT NULL DEFAULT 0,
    month       integer,
    year        integer,
    active      boolean NOT NULL DEFAULT true,
    created_at  timestamp
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_voucher (
    id              bigserial PRIMARY KEY,
    conversation_id varchar(255),
    description     text,
    name_file       varchar(255),
    url_image       text,
    valid           boolean,
    total_tokens    integer,
    id_subscription bigint,
    first_name      varchar(255),
    last_name       varchar(255),
    identification  varchar(255),
    created_at      timestamp
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_emails (
    id          bigserial PRIMARY KEY,
    user_email  varchar(255) NOT NULL,
    type_email  varchar(255) NOT NULL,
    production  boolean NOT NULL,
    development boolean NOT NULL,
    active      boolean NOT NULL
);

-- ---------------------------------------------------------------- files, links, prompts, documents
CREATE TABLE IF NOT EXISTS lhia_marcimex.t_document_file (
    id         bigserial PRIMARY KEY,
    name       varchar(255) UNIQUE,
    file_data  bytea,
    created_at timestamp DEFAULT now()
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_short_link (
    id           bigserial PRIMARY KEY,
    code         varchar(255) UNIQUE,
    original_url text NOT NULL
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_prompt (
    id      bigserial PRIMARY KEY,
    name    varchar(255),
    content text
);

-- t_document and t_document_roles have no entity: SectionDocumentDAO.findAllRoles joins them.
CREATE TABLE IF NOT EXISTS lhia_marcimex.t_document (
    id_document bigserial PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_document_roles (
    id_document bigint NOT NULL REFERENCES lhia_marcimex.t_document (id_document),
    id_roles    bigint NOT NULL REFERENCES lhia_marcimex.t_roles (id),
    PRIMARY KEY (id_document, id_roles)
);

CREATE TABLE IF NOT EXISTS lhia_marcimex.t_section_document (
    id_section_document bigserial PRIMARY KEY,
    id_document         bigint,
    generate            bigint
);

-- ---------------------------------------------------------------- schedule of advisor assignment
-- day_of_week: 1 = Monday ... 7 = Sunday (java.time.DayOfWeek).
CREATE TABLE IF NOT EXISTS lhia_marcimex.t_schedule_assignment (
    id          bigserial PRIMARY KEY,
    day_of_week smallint NOT NULL,
    start_time  time NOT NULL,
    hours_range integer NOT NULL,
    active      boolean NOT NULL DEFAULT true
);

-- ---------------------------------------------------------------- views
-- Each conversation with its latest purchase (t_purchase.conversation_id = identificador)
-- and the description of the latest line of that purchase.
CREATE OR REPLACE VIEW lhia_marcimex.view_conversation_last_purchase AS
SELECT c.id_conversacion  AS conversation_id,
       c.fecha            AS conversation_date,
       c.canal            AS platform,
       c.numero_celular   AS platform_id,
       c.usuario          AS nick,
       p.id               AS purchase_id,
       p.created_at       AS purchase_date,
       (SELECT d.description
          FROM lhia_marcimex.t_purchase_detail d
         WHERE d.purchase_id = p.id
         ORDER BY d.id DESC
         LIMIT 1)         AS product_last
  FROM lhia_marcimex.t_conversacion c
  JOIN LATERAL (SELECT tp.id, tp.created_at
                  FROM lhia_marcimex.t_purchase tp
                 WHERE tp.conversation_id = c.identificador
                 ORDER BY tp.id DESC
                 LIMIT 1) p ON true;

-- One row per purchase line, with its buyer, the purchase time slot and its cart data.
CREATE OR REPLACE VIEW lhia_marcimex.view_user_purchase_by_time_range AS
SELECT d.id                                     AS detail_id,
       c.usuario                                AS username,
       COALESCE(c.numero_celular, p.platform_id) AS phone_number,
       CASE
         WHEN EXTRACT(HOUR FROM p.created_at) BETWEEN 0 AND 5 THEN 'DAWN'
         WHEN EXTRACT(HOUR FROM p.created_at) BETWEEN 6 AND 11 THEN 'MORNING'
         WHEN EXTRACT(HOUR FROM p.created_at) BETWEEN 12 AND 17 THEN 'AFTERNOON'
         WHEN EXTRACT(HOUR FROM p.created_at) BETWEEN 18 AND 23 THEN 'NIGHT'
       END                                      AS time_slot,
       CASE
         WHEN EXTRACT(HOUR FROM p.created_at) BETWEEN 0 AND 5 THEN U&'00:00\201305:59'
         WHEN EXTRACT(HOUR FROM p.created_at) BETWEEN 6 AND 11 THEN U&'06:00\201311:59'
         WHEN EXTRACT(HOUR FROM p.created_at) BETWEEN 12 AND 17 THEN U&'12:00\201317:59'
         WHEN EXTRACT(HOUR FROM p.created_at) BETWEEN 18 AND 23 THEN U&'18:00\201323:59'
       END                                      AS time_range,
       p.created_at                             AS last_interaction_date,
       d.product_id                             AS product_id,
       d.description                            AS product_description,
       d.url_image                              AS product_image,
       p.url_purchase                           AS url_purchase,
       p.order_id                               AS order_id,
       p.order_form_id                          AS order_form_id,
       p.invoiced                               AS invoiced
  FROM lhia_marcimex.t_purchase_detail d
  JOIN lhia_marcimex.t_purchase p ON p.id = d.purchase_id
  LEFT JOIN LATERAL (SELECT tc.usuario, tc.numero_celular
                       FROM lhia_marcimex.t_conversacion tc
                      WHERE tc.identificador = p.conversation_id
                      ORDER BY tc.id_conversacion DESC
                      LIMIT 1) c ON true;

-- One row per conversation tagged with a campaign (t_user_tag), with tag, channel and conversation.
CREATE OR REPLACE VIEW lhia_marcimex.view_tags_campaign AS
SELECT ut.id::bigint      AS id,
       ct.name            AS tag_name,
       ca.name            AS canal_name,
       c.id_conversacion  AS conversation_id,
       c.usuario          AS username,
       c.numero_celular   AS phone_number,
       c.message_initial  AS message_initial,
       ut.created_at      AS created_at
  FROM lhia_marcimex.t_user_tag ut
  JOIN lhia_marcimex.t_campaign_tags ct ON ct.id = ut.tag_id
  LEFT JOIN lhia_marcimex.t_canal ca ON ca.id = ct.canal_id
  LEFT JOIN lhia_marcimex.t_conversacion c ON c.id_conversacion = ut.id_conversacion;

-- ---------------------------------------------------------------- seed rows
-- Role the bot conversations are created with (findByDescripcion("ASISTENTE")), the first
-- role is id 1, the role the ActividadDAO queries count (c.roles.id = 1).
INSERT INTO lhia_marcimex.t_roles (descripcion)
SELECT 'ASISTENTE'
 WHERE NOT EXISTS (SELECT 1 FROM lhia_marcimex.t_roles WHERE descripcion = 'ASISTENTE');

-- Menu options 1..9 that MarcimexRepositoryImpl checks by id (advisor options).
INSERT INTO lhia_marcimex.t_opciones (id_opciones, nombre) VALUES
    (1, 'Ventas'),
    (2, U&'Atenci\00f3n al Cliente'),
    (3, 'Cobranzas'),
    (4, U&'Atenci\00f3n al Cliente - Consultas'),
    (5, U&'Servicio T\00e9cnico'),
    (6, U&'Atenci\00f3n al Cliente - Reclamos'),
    (7, U&'Servicio T\00e9cnico - Garant\00edas'),
    (8, U&'Atenci\00f3n al Cliente - Pagos'),
    (9, U&'Atenci\00f3n al Cliente - Otros')
ON CONFLICT (id_opciones) DO NOTHING;

SELECT setval(pg_get_serial_sequence('lhia_marcimex.t_opciones', 'id_opciones'),
              (SELECT GREATEST(MAX(id_opciones), 1) FROM lhia_marcimex.t_opciones));

-- Voucher subscription: vouchers are saved with idSubscription 1 and
-- SubscriptionDAO reads the latest subscription of type VOUCHER.
INSERT INTO lhia_marcimex.t_subscription (id, description, type, count_free, count_use, unit_cost, month, year, active, created_at)
VALUES (1, U&'Subscripci\00f3n de validaci\00f3n de comprobantes', 'VOUCHER', 0, 0, 0,
        EXTRACT(MONTH FROM now())::integer, EXTRACT(YEAR FROM now())::integer, true, now())
ON CONFLICT (id) DO NOTHING;

SELECT setval(pg_get_serial_sequence('lhia_marcimex.t_subscription', 'id'),
              (SELECT GREATEST(MAX(id), 1) FROM lhia_marcimex.t_subscription));

-- Channels a campaign tag is created in (CanalDAO: nothing else creates them).
INSERT INTO lhia_marcimex.t_canal (name, canal_code, active)
SELECT 'WhatsApp', 'whatsapp', true
 WHERE NOT EXISTS (SELECT 1 FROM lhia_marcimex.t_canal WHERE name = 'WhatsApp');

INSERT INTO lhia_marcimex.t_canal (name, canal_code, active)
SELECT 'Web', 'web', true
 WHERE NOT EXISTS (SELECT 1 FROM lhia_marcimex.t_canal WHERE name = 'Web');

-- Advisor assignment schedule, one row a day (TScheduleAssignmentDAO: nothing else creates them).
INSERT INTO lhia_marcimex.t_schedule_assignment (day_of_week, start_time, hours_range, active)
SELECT d, TIME '08:00', 72, true
  FROM generate_series(1, 7) AS d
 WHERE NOT EXISTS (SELECT 1 FROM lhia_marcimex.t_schedule_assignment);
