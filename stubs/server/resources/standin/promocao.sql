-- Stand-in for the dealership's web service (for runs and tests): the tables of the home's promotions, the brands'
-- new models and the content pages, with their first rows.

-- Promotions of the app's panels, by category (2 Venda Direta, 7 Ofertas, 8 Consórcio, 9 PCD, 10 Seguros,
-- 12 Parceiros, 13 news popup only, 14 Acessórios) for a group, and for one store of it or (ID_EMPRESA null) all of them.
-- A child (ID_PROMOCAO_PAI) keeps its parent's category. The picture is the GER_ARQUIVO file of the promotion's ID;
-- the app knows a promotion as ID-VERSAO, so a promotion changed after the client saw it (VERSAO + 1) is new to
-- the client again. TIPO_RECURSO: 0 image, 1 GIF, 2 YouTube link (URL); TIPO_INTERATIVIDADE: 0 none (the children
-- open), 1 workshop booking, 2 chat with ID_DEPARTAMENTO, 3 the link URL. MOSTRAR_TELA_INICIAL: shown as news.
create table GER_PROMOCAO_APP (ID bigint primary key, ID_EMPRESA_GRUPO int, ID_EMPRESA int, ID_CATEGORIA int,
    ID_PROMOCAO_PAI bigint, DESCRICAO varchar(200), VERSAO int default 1, TIPO_RECURSO int default 0, LARGURA int,
    ALTURA int, ID_DEPARTAMENTO int, TIPO_INTERATIVIDADE int default 0, URL varchar(500),
    MOSTRAR_TELA_INICIAL boolean default false, ORDEM int);

-- Content pages (a new model's page, a message's page): the action of the button (TIPO_INTERATIVIDADE as above,
-- NOME_BOTAO, LINK; TIPO_DEPARTAMENTO 2 new / 3 used vehicles for a chat), and the model it tells of. Its items of
-- text, in ORDEM, each with its pictures (GER_ARQUIVO files) and their sizes.
create table GER_CONTEUDO (ID bigint primary key, ID_EMPRESA_GRUPO int, CODIGO varchar(20), DESCRICAO varchar(200),
    MARCA varchar(10), NOME_MARCA varchar(60), TIPO_INTERATIVIDADE int default 0, NOME_BOTAO varchar(60),
    LINK varchar(500), CLIQUE_CONTEUDO_INTERATIVIDADE boolean default false, TIPO_DEPARTAMENTO int);
create table GER_CONTEUDO_ITEM (ID bigint primary key, ID_CONTEUDO bigint, ORDEM int, TIPO int default 0,
    TEXTO varchar(4000));
create table GER_CONTEUDO_IMAGEM (ID_ITEM bigint, ID_ARQUIVO bigint, LARGURA int, ALTURA int, ORDEM int);

-- The new models the app shows for a brand of the group (MARCA as the app's brand panels name it), each with its
-- picture (a GER_ARQUIVO file of TIPO_RECURSO) and its content page.
create table VEI_MODELO_APP (ID bigint primary key, ID_EMPRESA_GRUPO int, MARCA varchar(10), MODELO varchar(20),
    DES_MODELO varchar(100), ID_CONTEUDO bigint, ID_ARQUIVO bigint, TIPO_RECURSO int default 0, ORDEM int);

-- The files of this part are numbered from 1201, well above the ones the stand-in numbers itself (from 100 on).
-- Each promotion's picture is a solid colour of its own, so that its offers can be told apart.
insert into GER_ARQUIVO (ID, NOME_ARQUIVO, MIME_TYPE, TIPO, ID_USUARIO, CONTEUDO) values
    (1201, 'promocao_1201.gif', 'image/gif', 'I', 1,
        X'474946383961600036008000006a1b9a0000002c000000006000360000024e848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcaef70b0e8bc7e4b2f98c4e970a003b'),
    (1202, 'promocao_1202.gif', 'image/gif', 'I', 1,
        X'4749463839614000400080000000838f0000002c0000000040004000000245848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcae175000003b'),
    (1203, 'promocao_1203.gif', 'image/gif', 'I', 1,
        X'47494638396140004000800000ef6c000000002c0000000040004000000245848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcae175000003b'),
    (1204, 'promocao_1204.gif', 'image/gif', 'I', 1,
        X'47494638396160003600800000ad14570000002c000000006000360000024e848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcaef70b0e8bc7e4b2f98c4e970a003b'),
    (1205, 'promocao_1205.gif', 'image/gif', 'I', 1,
        X'47494638396160003600800000558b2f0000002c000000006000360000024e848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcaef70b0e8bc7e4b2f98c4e970a003b'),
    (1206, 'promocao_1206.gif', 'image/gif', 'I', 1,
        X'474946383961600036008000004e342e0000002c000000006000360000024e848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcaef70b0e8bc7e4b2f98c4e970a003b'),
    (1207, 'promocao_1207.gif', 'image/gif', 'I', 1,
        X'47494638396160003600800000f9a8250000002c000000006000360000024e848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcaef70b0e8bc7e4b2f98c4e970a003b');
-- The models' and their content pages' pictures, each a solid colour of its own.
insert into GER_ARQUIVO (ID, NOME_ARQUIVO, MIME_TYPE, TIPO, ID_USUARIO, CONTEUDO) values
    (1211, 'modelo_1211.gif', 'image/gif', 'I', 1,
        X'474946383961600036008000001565c00000002c000000006000360000024e848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcaef70b0e8bc7e4b2f98c4e970a003b'),
    (1212, 'modelo_1212.gif', 'image/gif', 'I', 1,
        X'47494638396160003600800000c628280000002c000000006000360000024e848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcaef70b0e8bc7e4b2f98c4e970a003b'),
    (1213, 'modelo_1213.gif', 'image/gif', 'I', 1,
        X'474946383961600036008000002e7d320000002c000000006000360000024e848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcaef70b0e8bc7e4b2f98c4e970a003b'),
    (1221, 'conteudo_1221.gif', 'image/gif', 'I', 1,
        X'474946383961600036008000002835930000002c000000006000360000024e848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcaef70b0e8bc7e4b2f98c4e970a003b'),
    (1222, 'conteudo_1222.gif', 'image/gif', 'I', 1,
        X'4749463839616000360080000000695c0000002c000000006000360000024e848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcaef70b0e8bc7e4b2f98c4e970a003b'),
    (1223, 'conteudo_1223.gif', 'image/gif', 'I', 1,
        X'474946383961600036008000006d4c410000002c000000006000360000024e848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcaef70b0e8bc7e4b2f98c4e970a003b'),
    (1224, 'conteudo_1224.gif', 'image/gif', 'I', 1,
        X'4749463839616000360080000037474f0000002c000000006000360000024e848fa9cbed0fa39cb4da8bb3debcfb0f86e24896e689a6eacab6ee0bc7f24cd7f68de7facef7fe0f0c0a87c4a2f1884c2a97cca6f3098d4aa7d4aaf58acd6ab7dcaef70b0e8bc7e4b2f98c4e970a003b');

-- Ofertas: a campaign whose two children open from it, and a link that is news to whoever has not seen it;
-- Consórcio and Seguros; PCD only at the second store.
insert into GER_PROMOCAO_APP (ID, ID_EMPRESA_GRUPO, ID_EMPRESA, ID_CATEGORIA, ID_PROMOCAO_PAI, DESCRICAO, VERSAO,
        TIPO_RECURSO, LARGURA, ALTURA, ID_DEPARTAMENTO, TIPO_INTERATIVIDADE, URL, MOSTRAR_TELA_INICIAL, ORDEM) values
    (1201, 1, null, 7, null, 'REVISÃO PREMIADA', 1, 0, 1080, 608, null, 0, null, false, 1),
    (1202, 1, null, 7, 1201, 'REVISÃO COM 10% DE DESCONTO', 1, 0, 1080, 1080, 1, 1, null, false, 1),
    (1203, 1, null, 7, 1201, 'ALINHAMENTO GRÁTIS NA REVISÃO', 2, 0, 1080, 1080, 1, 2, null, false, 2),
    (1204, 1, null, 7, null, 'FEIRÃO DE SEMINOVOS', 3, 0, 1080, 608, null, 3, 'https://www.loja.example/feirao', true, 2),
    (1205, 1, 1, 8, null, 'CONSÓRCIO SEM ENTRADA', 1, 0, 1080, 608, 2, 2, null, false, 1),
    (1206, 1, null, 10, null, 'SEGURO AUTO COM 15% DE DESCONTO', 1, 0, 1080, 608, 2, 2, null, false, 1),
    (1207, 1, 2, 9, null, 'ISENÇÃO PCD NA LOJA NORTE', 1, 0, 1080, 608, 2, 2, null, false, 1);

insert into GER_CONTEUDO values
    (1, 1, 'POLO17', 'POLO TRACK 1.0', 'VW', 'VOLKSWAGEN', 3, 'Monte o seu', 'https://www.loja.example/polo-track',
        false, 2),
    (2, 1, 'TCR200', 'T-CROSS 200 TSI', 'VW', 'VOLKSWAGEN', 2, null, null, false, 2),
    (3, 1, 'ARG13', 'ARGO DRIVE 1.3', 'FIAT', 'FIAT', 0, null, null, false, 2);
insert into GER_CONTEUDO_ITEM values
    (1, 1, 1, 0, 'O hatch de entrada com motor 1.0 flex, central multimídia e seis airbags.'),
    (2, 1, 2, 0, 'Por dentro e por fora: acabamento, porta-malas de 300 litros e rodas de liga leve.'),
    (3, 2, 1, 0, 'SUV com motor 200 TSI, câmbio automático de seis marchas e painel digital.'),
    (4, 3, 1, 0, 'Hatch com motor 1.3 Firefly.');
insert into GER_CONTEUDO_IMAGEM values
    (1, 1221, 1280, 720, 1),
    (2, 1222, 1280, 720, 1),
    (2, 1223, 1280, 720, 2),
    (3, 1224, 1280, 720, 1);

insert into VEI_MODELO_APP values
    (1, 1, 'VW', 'POLO17', 'POLO TRACK 1.0', 1, 1211, 0, 1),
    (2, 1, 'VW', 'TCR200', 'T-CROSS 200 TSI', 2, 1212, 0, 2),
    (3, 1, 'FIAT', 'ARG13', 'ARGO DRIVE 1.3', 3, 1213, 0, 1);
