-- Base de datos del Continental: usuarios, partidas, jugadores de cada partida y puntos de cada mano.
-- Cargar como root: mariadb < src/main/resources/schema.sql
CREATE DATABASE IF NOT EXISTS continental CHARACTER SET utf8mb4;
USE continental;

-- clave: MD5 de la contraseña (32 cifras hexadecimales); avatar: "/1.gif" o "-" si no tiene
CREATE TABLE IF NOT EXISTS usuarios (
  nombre VARCHAR(32) PRIMARY KEY,
  clave CHAR(32) NOT NULL,
  avatar VARCHAR(64) NOT NULL DEFAULT '-'
);

-- puerto: 0 desconocido, 1 accesible, 2 no accesible, negativo: error de conexión de un cliente
CREATE TABLE IF NOT EXISTS partidas (
  id INT AUTO_INCREMENT PRIMARY KEY,
  servidor VARCHAR(32) NOT NULL,
  ip VARCHAR(64) NOT NULL,
  gkey VARCHAR(32) NOT NULL DEFAULT '',
  njug INT NOT NULL,
  ncon INT NOT NULL DEFAULT 0,
  puerto INT NOT NULL DEFAULT 0,
  mano INT NOT NULL DEFAULT 0,
  inicio DATETIME NOT NULL,
  fin DATETIME NULL,
  motivo VARCHAR(255) NULL,
  ganador VARCHAR(32) NULL
);

CREATE TABLE IF NOT EXISTS jugadores (
  partida INT NOT NULL,
  puesto INT NOT NULL,
  nombre VARCHAR(32) NOT NULL,
  conectado BOOLEAN NOT NULL DEFAULT TRUE,
  puntos INT NOT NULL DEFAULT 0,
  PRIMARY KEY (partida, puesto),
  FOREIGN KEY (partida) REFERENCES partidas (id)
);

CREATE TABLE IF NOT EXISTS manos (
  partida INT NOT NULL,
  mano INT NOT NULL,
  puesto INT NOT NULL,
  puntos INT NOT NULL,
  PRIMARY KEY (partida, mano, puesto),
  FOREIGN KEY (partida) REFERENCES partidas (id)
);

CREATE USER IF NOT EXISTS 'conti'@'localhost' IDENTIFIED BY 'conti';
GRANT SELECT, INSERT, UPDATE, DELETE ON continental.* TO 'conti'@'localhost';
