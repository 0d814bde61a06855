-- Stand-in for the dealership's web service (for runs and tests): the rows its database starts with.
-- Logins are the e-mail followed by the app's DOMINIO_LOGIN ("@concessionaria" here); both passwords are "senha123"
-- (stored as the app's hash of it). The group is the app's DOMINIO_ID_GRUPO (1).

insert into GER_EMPRESA_GRUPO values (1, 1, 'GRUPO DEMONSTRAÇÃO', '-3', 'VW', 'C', true, true, true, 'pecas?grupo=1',
    'radio/aovivo');
insert into GER_EMPRESA values
    (1, 1, 1, 1, 'LOJA CENTRO', 'AV. CENTRAL, 100', 'SÃO PAULO', '01000-000', '1130000001', 1, 1, '1,2,3,6', 1, 0, '1,2'),
    (2, 1, 1, 2, 'LOJA NORTE', 'RUA DO NORTE, 200', 'GUARULHOS', '07000-000', '1130000002', 1, 2, '1,2,3', 1, 0, '1,2');
insert into GER_HORARIO values
    (1, 'SEGUNDA A SEXTA', '2000-01-01 08:00:00', '2000-01-01 12:00:00', '2000-01-01 13:00:00', '2000-01-01 18:00:00'),
    (2, 'SÁBADO', '2000-01-01 08:00:00', '2000-01-01 12:00:00', null, null);
-- TIPO: 1 workshop, 2 new vehicles.
insert into GER_DEPARTAMENTO values
    (1, 1, 1, 1, 2, null, 'OFICINA', 1, 1, 10, 'OFICINA', 'OFI', 'N'),
    (2, 1, 2, 1, 2, null, 'VEÍCULOS NOVOS', 1, 1, 20, 'VEÍCULOS NOVOS', 'VEN', 'N'),
    (3, 2, 1, 1, null, null, 'OFICINA', 1, 2, 10, 'OFICINA', 'OFI', 'N'),
    (4, 2, 2, 1, null, null, 'VEÍCULOS NOVOS', 1, 2, 20, 'VEÍCULOS NOVOS', 'VEN', 'N');
insert into FAT_CATEGORIA_CLIENTE values (1, 1, 'PESSOA FÍSICA'), (2, 1, 'TAXISTA'), (3, 1, 'FROTISTA');
insert into ITEM_ESTOQUE values
    (1, 'ALN01', 'ALINHAMENTO', 'PNEUS E SUSPENSÃO', 120.00, 150.00, 1, 1, 0, 10000, 12, 'S', 10, 1),
    (2, 'BAL01', 'BALANCEAMENTO', 'PNEUS E SUSPENSÃO', 80.00, 80.00, 1, 1, 0, 10000, 12, 'S', 10, 1),
    (3, 'OLE01', 'TROCA DE ÓLEO', 'MOTOR', 250.00, 280.00, 1, 2, 0, 10000, 12, 'S', 20, 1);
-- TIPOS_ORIGEM: the origins (O workshop, V sales) of the appointments a type is for, each between commas.
insert into ATE_PROVIDENCIA_TIPO values
    (1, 'CONTATO TELEFÔNICO', null, '#1565C0', '#FFFFFF', ',O,V,', 1, 1),
    (2, 'ORÇAMENTO ENVIADO', null, '#2E7D32', '#FFFFFF', ',O,', 2, 1);

insert into FAT_CLIENTE (ID, ID_EMPRESA_GRUPO, NOME, TEL_CELULAR, CPF_CNPJ, PESSOA_JURIDICA, DTA_NASCIMENTO, E_MAIL,
        ID_EMPRESA_PREFERENCIA, ID_CATEGORIA, DTA_ULTIMA_ATUALIZACAO) values
    (1, 1, 'CARLOS CONSULTOR', '(11) 99999-0001', '529.982.247-25', 0, '1985-05-10', 'consultor@loja.example', 1, 1, '2024-01-10 10:00:00'),
    (2, 1, 'ANA CLIENTE', '(11) 99999-0002', '111.444.777-35', 0, '1990-08-20', 'ana@cliente.example', 1, 1, '2024-01-10 10:00:00'),
    (3, 1, 'TRANSPORTES EXEMPLO LTDA', '(11) 3000-0003', '11.222.333/0001-81', 1, null, null, null, 3, '2024-01-10 10:00:00');
-- The staff user holds the functions the admin-gated paths check (TDicFuncao ordinals):
-- 47 VisualizaTodosAgendamentosOficina, 48 EditaRecebimentoVeiculoOficina, 53 MenuFichaSeguimento,
-- 54 EditarFichaSeguimento, 55 AlterarProprietarioVeiculo, 56 RegistrarChecklistVeiculo, 62 SolicitarPagamento,
-- 65 EditarPeriodicoFicha, 67 IncluirProvidenciaAtendimento, 72 EditaFotoFicha.
insert into GER_USUARIO (ID, LOGIN, SENHA, NOME, ID_EMPRESA_GRUPO, ID_CLIENTE, FUNCOES, CODIGO_DMS) values
    (1, 'consultor@loja.example@concessionaria', '55a5e9e78207b4df8699d60886fa070079463547b095d1a05bc719bb4e6cd251',
        'CARLOS CONSULTOR', 1, 1, '47,48,53,54,55,56,62,65,67,72', null),
    (2, 'ana@cliente.example@concessionaria', '55a5e9e78207b4df8699d60886fa070079463547b095d1a05bc719bb4e6cd251',
        'ANA CLIENTE', 1, 2, null, null);
insert into GER_APROVACAO (ID, ID_CLIENTE, ID_EMPRESA, ID_TIPO, SITUACAO, DESCRICAO, CAMPO_AUX_1, CAMPO_AUX_2) values
    (1, 2, 1, 0, 0, 'VINCULAR CNPJ', 'OFICINA EXEMPLO ME', '44555666000199');
insert into GER_ARQUIVO (ID, NOME_ARQUIVO, MIME_TYPE, TIPO, ID_USUARIO, CONTEUDO) values
    (1, 'campanha.png', 'image/png', 'I', 1, X'89504e470d0a1a0a0000000d49484452000000600000004008020000006a56e559000000674944415478daedd0310d00000803b039c6ffc51c707334a98266271c140812244890204182042148902041820409128420418204091224481082040912244890204182102448902041820409429020418204091224084182040912244890204108122448d04305d6f651ffee3bc5b40000000049454e44ae426082');
insert into GER_MENSAGEM_USUARIO (ID, ID_USUARIO, ID_USUARIO_ORIGEM, ASSUNTO, MENSAGEM, DTA_HORA, ID_ARQUIVO_IMAGEM,
        COR_FUNDO, COR_TEXTO) values
    (1, 2, 1, 'BEM-VINDA', 'Olá, Ana! Agora você acompanha seus serviços pelo aplicativo.', '2024-02-01 08:30:00',
        null, null, null),
    (2, 2, 1, 'CAMPANHA DE REVISÃO', 'Revisão com 10% de desconto até o fim do mês.', '2024-02-05 14:15:00', 1,
        '#1565C0', '#FFFFFF');

insert into FAT_PESSOA_JURIDICA values (3, '11222333000181');
insert into FAT_CLIENTE_SOCIO values (3, 1);
insert into FAT_VENDEDOR values
    (1, 1, 10, 'CARLOS CONSULTOR', X'89504e470d0a1a0a0000000d4948445200000040000000400802000000250be6890000004f4944415478daedcf410900000804b08b6d0c0318d608be85c10a2cd5f35a04040404040404040404040404040404040404040404040404040404040404040404040404040404040404040404042e0b0d85418760ff79c70000000049454e44ae426082'),
    (1, 2, 11, 'BRUNO CONSULTOR', null);
insert into GER_MARCA values ('VW', 'VOLKSWAGEN'), ('FIAT', 'FIAT');
insert into VEI_FAMILIA values (1, 1, 'VW', 'GOL'), (1, 2, 'VW', 'POLO'), (1, 3, 'FIAT', 'ARGO');
insert into VEI_MODELO values (1, 1, 'GOL10', 'GOL 1.0'), (1, 2, 'POLO16', 'POLO 1.6'), (1, 2, 'POLO16A', 'POLO 1.6'),
    (1, 3, 'ARGO13', 'ARGO 1.3');
insert into VEI_COR values (1, 'BR', 'BRANCO', 'N'), (1, 'PT', 'PRETO', null), (1, 'VD', 'VERDE FOLHA', 'S');
insert into VEI_COMBUSTIVEL values ('G', 'GASOLINA'), ('F', 'FLEX');
insert into OFI_DETALHAMENTO_ENGENHARIA values (1, 'M10', 'MOTOR 1.0 FLEX'), (1, 'M16', 'MOTOR 1.6 FLEX');

insert into GER_ARQUIVO (ID, NOME_ARQUIVO, MIME_TYPE, TIPO, ID_USUARIO, CONTEUDO) values
    (2, 'gol_frente.png', 'image/png', 'I', 1, X'89504e470d0a1a0a0000000d49484452000000600000004008020000006a56e559000000694944415478daedd0310d00000803b0c9997f11e8c2013747932a68a6e510058204091224489020410812244890204182042148902041820409128420418204091224489020040912244890204182102448902041820409429020418204091224481082040912f4cf0246f81187ca0f441e0000000049454e44ae426082'),
    (3, 'polo_frente.png', 'image/png', 'I', 1, X'89504e470d0a1a0a0000000d49484452000000600000004008020000006a56e559000000694944415478daedd0310d00000803b029e2c01fde71c0cdd1a40a9a9ae610058204091224489020410812244890204182042148902041820409128420418204091224489020040912244890204182102448902041820409429020418204091224481082040912f4cf02c5beb92d5dc69a190000000049454e44ae426082');
-- A price of 0 is shown as "CONSULTE PREÇO".
insert into VEI_ESTOQUE values
    (1, 1, 'U1001', 'ABC1D23', '9BWAA05U0EP000001', 'GOL10', 'TRENDLINE', 2019, 2020, 'BR', 'F', 'MANUAL', 45000, 52900.00,
        'U', 'AR-CONDICIONADO, DIREÇÃO HIDRÁULICA', 1, '2'),
    (2, 1, 'U1002', 'DEF4G56', '9BWDB45U0MP000002', 'POLO16', 'HIGHLINE', 2021, 2021, 'PT', 'F', 'AUTOMÁTICO', 28000, 84500.00,
        'U', 'CENTRAL MULTIMÍDIA, SENSOR DE ESTACIONAMENTO', 2, '3,2'),
    (3, 1, 'U1003', 'GHI7J89', '9BD358A1NNY000003', 'ARGO13', 'DRIVE', 2022, 2022, 'BR', 'F', 'MANUAL', 15000, 0,
        'U', null, 3, null),
    (4, 2, 'U2001', 'JKL0M12', '9BWAA05U0GP000004', 'GOL10', 'CITY', 2015, 2016, 'PT', 'G', 'MANUAL', 98000, 31900.00,
        'U', null, 1, null),
    (5, 2, 'N2002', null, '9BWDB45U0SP000005', 'POLO16A', 'TSI', 2024, 2025, 'BR', 'F', 'AUTOMÁTICO', 0, 109990.00,
        'N', 'TETO SOLAR', 2, '3');

-- The store holds a newer version than the app's (1.250): the home shows the update notice.
insert into GER_VERSAO_PUBLICADA values ('br.com.br2sistemas.metronorte', '1.251');
-- Its login takes the app from 1.200 on.
insert into GER_VERSAO_MINIMA values (1, '1.200');
-- The group's radio stream is under the stand-in's address, on its port.
insert into GER_RADIO values (8089, 'ARTISTA EXEMPLO - CANÇÃO DE DEMONSTRAÇÃO');
