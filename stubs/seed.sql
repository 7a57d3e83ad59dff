-- Seed of the stand-in for the app's server (the real server can't be had): schema and sample data,
-- loaded into an in-memory H2 database by crhup.CrhupServer.
CREATE TABLE tongshi(id INT PRIMARY KEY, phone VARCHAR UNIQUE, name VARCHAR, chejian VARCHAR, gangwei2 VARCHAR,
	gangwei3 VARCHAR DEFAULT '', freeze VARCHAR DEFAULT '0', leibie VARCHAR DEFAULT '1', level VARCHAR DEFAULT '1',
	cd VARCHAR DEFAULT '');
-- Monthly targets per post (gangwei2); 0 = no target.
CREATE TABLE zhibiao(gangwei2 VARCHAR PRIMARY KEY, tiancheng INT DEFAULT 0, xianchang INT DEFAULT 0,
	xianchang2 INT DEFAULT 0, fenxihui INT DEFAULT 0, faxian INT DEFAULT 0, fucha INT DEFAULT 0, shebei INT DEFAULT 0,
	d181 INT DEFAULT 0, suiche INT DEFAULT 0, genban INT DEFAULT 0, jcchejian INT DEFAULT 0, jcbanzu INT DEFAULT 0,
	yidi INT DEFAULT 0, renshen INT DEFAULT 0, xiaofang INT DEFAULT 0, tanxin INT DEFAULT 0, jclvzhi INT DEFAULT 0,
	jczuofeng INT DEFAULT 0, jcjilv INT DEFAULT 0);
-- Checklist items per post; leibie is a category label, id is sent back by the app as *_xdid.
CREATE TABLE lvzhi_x(id INT PRIMARY KEY, gangwei2 VARCHAR, leibie VARCHAR, xiangdian VARCHAR, zhibiao INT DEFAULT 0,
	myorder INT DEFAULT 0, visiable VARCHAR DEFAULT '1', dotime VARCHAR DEFAULT '', jianshu VARCHAR DEFAULT '');
-- Site records as up.php stores them (uptime kept as time).
CREATE TABLE xianc(id INT AUTO_INCREMENT PRIMARY KEY, time VARCHAR, phone VARCHAR, user VARCHAR, qrcode VARCHAR,
	version VARCHAR, sqliteid VARCHAR, chejian VARCHAR, address VARCHAR, name VARCHAR, mycontent VARCHAR,
	mycontent2 VARCHAR, mycontent3 VARCHAR, checi VARCHAR, qujian1 VARCHAR, qujian2 VARCHAR, jixieshi VARCHAR,
	father VARCHAR, father2 VARCHAR, father3 VARCHAR, father_xd VARCHAR, father2_xd VARCHAR, father3_xd VARCHAR,
	father_xdid VARCHAR, father2_xdid VARCHAR, father3_xdid VARCHAR, faxian VARCHAR, faxian2 VARCHAR,
	faxian3 VARCHAR, faxian_xd VARCHAR, faxian2_xd VARCHAR, faxian3_xd VARCHAR, faxian_xdid VARCHAR,
	faxian2_xdid VARCHAR, faxian3_xdid VARCHAR);
-- Tasks (renwu) and requests (request) share one row shape.
CREATE TABLE renwu(id INT AUTO_INCREMENT PRIMARY KEY, phone VARCHAR, user VARCHAR, content VARCHAR,
	startdate VARCHAR, enddate VARCHAR, doperson VARCHAR, creattime VARCHAR, phonecreattime VARCHAR,
	reply VARCHAR DEFAULT '', do VARCHAR DEFAULT '0', dotime VARCHAR DEFAULT '', leibie VARCHAR);
CREATE TABLE request(id INT AUTO_INCREMENT PRIMARY KEY, phone VARCHAR, user VARCHAR, content VARCHAR,
	startdate VARCHAR, enddate VARCHAR, doperson VARCHAR, creattime VARCHAR, phonecreattime VARCHAR,
	reply VARCHAR DEFAULT '', do VARCHAR DEFAULT '0', dotime VARCHAR DEFAULT '', leibie VARCHAR);
CREATE TABLE biaoyu(id INT AUTO_INCREMENT PRIMARY KEY, content VARCHAR);
CREATE TABLE version(vercode INT);

INSERT INTO tongshi(id, phone, name, chejian, gangwei2, gangwei3, freeze, leibie, level) VALUES
	(1, '13800000001', '张三', '动车一车间', '质检员', '', '0', '1', '1'),
	(2, '13800000002', '李四', '动车一车间', '质检员', '', '0', '1', '1'),
	(3, '13800000003', '王五', '安全科', '安全员', '科员', '0', '2', '2'),
	(4, '13800000004', '赵六', '动车一车间', '质检员', '', '1', '1', '1'),
	(5, '13800000005', '钱七', '动车运用所', '质检员', '班组长', '0', '1', '1');
INSERT INTO zhibiao(gangwei2, tiancheng, xianchang, xianchang2, fenxihui, faxian, fucha, shebei, d181, suiche, genban,
	jcchejian, jcbanzu, yidi, renshen, xiaofang, tanxin, jclvzhi, jczuofeng, jcjilv) VALUES
	('质检员', 2, 8, 2, 1, 3, 1, 2, 1, 2, 1, 1, 2, 0, 1, 1, 2, 0, 0, 0),
	('安全员', 2, 6, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 4, 2, 2);
INSERT INTO lvzhi_x(id, gangwei2, leibie, xiangdian, zhibiao, myorder) VALUES
	(1, '质检员', '发现问题', '作业标准执行不到位', 1, 1),
	(2, '质检员', '发现问题', '设备设施存在隐患', 1, 2),
	(3, '质检员', '发现问题', '安全防护不到位', 1, 3),
	(4, '质检员', '动车组添乘', '检查添乘途中设备状态', 1, 1),
	(5, '质检员', '动车组添乘', '检查随车人员作业标准', 1, 2),
	(6, '质检员', '参加车间安全分析会', '参加车间月度安全分析会', 1, 1),
	(7, '质检员', '参加车间安全分析会', '检查分析会整改措施落实', 0, 2),
	(8, '质检员', '复查典型问题', '复查上月典型问题整改', 1, 1),
	(9, '质检员', '复查典型问题', '复查重复性问题', 0, 2),
	(10, '质检员', '设备检查', '检查检修设备状态', 1, 1),
	(11, '质检员', '设备检查', '检查工装设备台账', 1, 2),
	(12, '质检员', '设备检查', '检查计量器具', 0, 3),
	(13, '质检员', '检查181兑现', '检查181考核兑现', 1, 1),
	(14, '质检员', '检查181兑现', '检查181记录台账', 0, 2),
	(15, '质检员', '检查随车机械师作业', '检查机械师出乘作业', 1, 1),
	(16, '质检员', '检查随车机械师作业', '检查机械师途中巡检', 1, 2),
	(17, '质检员', '跟班写实', '跟班检修作业写实', 1, 1),
	(18, '质检员', '跟班写实', '跟班夜间作业写实', 0, 2),
	(19, '质检员', '检查车间', '检查车间安全管理', 1, 1),
	(20, '质检员', '检查车间', '检查车间基础台账', 0, 2),
	(21, '质检员', '检查班组', '检查班组作业记录', 1, 1),
	(22, '质检员', '检查班组', '检查班组交接班', 1, 2),
	(23, '质检员', '检查班组', '检查班组工具管理', 0, 3),
	(24, '质检员', '异地车间职能检查', '异地检查车间职能履行', 0, 1),
	(25, '质检员', '异地车间职能检查', '异地检查作业标准', 0, 2),
	(26, '质检员', '人身安全检查', '检查劳动防护用品', 1, 1),
	(27, '质检员', '人身安全检查', '检查高处作业防护', 0, 2),
	(28, '质检员', '消防安全检查', '检查消防器材', 1, 1),
	(29, '质检员', '消防安全检查', '检查动火作业管理', 0, 2),
	(30, '质检员', '岗位履职情况检查', '检查岗位职责落实', 0, 1),
	(31, '质检员', '岗位履职情况检查', '检查岗位作业记录', 0, 2),
	(32, '质检员', '干部作风检查', '检查干部值班履职', 0, 1),
	(33, '质检员', '干部作风检查', '检查干部现场盯控', 0, 2),
	(34, '质检员', '劳动组织纪律检查', '检查出勤与劳动纪律', 0, 1),
	(35, '质检员', '劳动组织纪律检查', '检查班前点名', 0, 2),
	(36, '质检员', '见面谈心', '与职工见面谈心', 1, 1),
	(37, '质检员', '见面谈心', '与新职工谈心', 1, 2),
	(101, '安全员', '发现问题', '违章作业', 1, 1),
	(102, '安全员', '发现问题', '安全隐患', 1, 2),
	(103, '安全员', '动车组添乘', '检查添乘安全措施', 1, 1),
	(104, '安全员', '动车组添乘', '检查途中应急处置', 1, 2),
	(105, '安全员', '岗位履职情况检查', '检查岗位安全职责', 2, 1),
	(106, '安全员', '岗位履职情况检查', '检查安全台账', 2, 2),
	(107, '安全员', '干部作风检查', '检查干部跟班盯控', 1, 1),
	(108, '安全员', '干部作风检查', '检查干部安全包保', 1, 2),
	(109, '安全员', '劳动组织纪律检查', '检查劳动纪律', 1, 1),
	(110, '安全员', '劳动组织纪律检查', '检查作业组织', 1, 2),
	(111, '安全员', '见面谈心', '与班组长谈心', 2, 1),
	(112, '安全员', '见面谈心', '与职工谈心', 1, 2);
INSERT INTO biaoyu(content) VALUES ('安全生产，人人有责'), ('安全第一，预防为主，综合治理');
INSERT INTO version VALUES (1);
