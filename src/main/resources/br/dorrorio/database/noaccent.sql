-- Função noaccent(text), usada nas consultas do CrudFilter: o texto sem acentos.
CREATE EXTENSION IF NOT EXISTS unaccent;
CREATE OR REPLACE FUNCTION noaccent(text) RETURNS text AS $$ SELECT unaccent($1) $$ LANGUAGE sql STABLE;
