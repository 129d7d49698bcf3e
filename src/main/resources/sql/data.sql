-- configuration rows read by the jobs (MERGE: runs at every start)
-- channels a scenario may be authorised for
MERGE INTO BS_STATIC_DATA KEY(CODE_TYPE, CODE_VALUE) VALUES ('CHANNEL_TYPE', 'APP', '手机客户端', 'U');
MERGE INTO BS_STATIC_DATA KEY(CODE_TYPE, CODE_VALUE) VALUES ('CHANNEL_TYPE', 'WEB', '网上营业厅', 'U');
MERGE INTO BS_STATIC_DATA KEY(CODE_TYPE, CODE_VALUE) VALUES ('CHANNEL_TYPE', 'HALL', '实体营业厅', 'U');
MERGE INTO BS_STATIC_DATA KEY(CODE_TYPE, CODE_VALUE) VALUES ('CHANNEL_TYPE', 'WECHAT', '微信公众号', 'U');
MERGE INTO BS_STATIC_DATA KEY(CODE_TYPE, CODE_VALUE) VALUES ('CHANNEL_TYPE', 'SMS', '短信', 'U');
-- users issue: the administrator's user code (CODE_VALUE 1 = on), and the administrator account
-- (password bpAdmin2026, stored as its SHA-256 digest; inserted once, never overwritten)
MERGE INTO BS_STATIC_DATA KEY(CODE_TYPE, CODE_VALUE) VALUES ('AUTH_ADMINISTOR', '1', 'admin', 'U');
MERGE INTO SEC_USER T USING (SELECT 1 AS USER_ID FROM DUAL) S ON (T.USER_ID = S.USER_ID)
WHEN NOT MATCHED THEN INSERT (USER_ID, USER_CODE, USER_NAME, PASSWORD, USER_TYPE, STATE, ERR_NUM, CREATE_DATE)
VALUES (1, 'admin', '系统管理员', 'c832164f36906f7dbc26a8651cf4060fa3f2520eaf25ca090dac009f1c41be93', 'admin', 'U', 0, CURRENT_TIMESTAMP);
