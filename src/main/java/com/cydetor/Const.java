/*
 * Shared string constants: attribute keys and command names written into agent sessions, status
 * and error strings that API receives or returns, policy codes and property names. API implements
 * this interface so it can use the names without qualification.
 */
package com.cydetor;

/**
 * Interface fields are implicitly public, static and final, so the policy codes declared without
 * final are constants like the rest.
 */
public interface Const {

  //---------------------------------------------------------------------------//
  // Constant Definition
  //---------------------------------------------------------------------------//

  // 정책 코드
  public String POLICY_AuthIP_Adopt = "AA";
  /**
   * The AA, AL, DA and DL values match, in that order, the keys carryOutAll fills from REPORT; AL
   * is also the policycode getMappingInfo queries.
   */
  public String POLICY_AuthIP_Allow = "AL";

  public String POLICY_DupLogin_Adopt = "DA";
  public String POLICY_DupLogin_Allow = "DL";

  /**
   * carryOut returns POLICY_Deny when the agent is disabled, and carryOutB returns true only for a
   * report equal to POLICY_Allow.
   */
  public final static String POLICY_Allow = "allow";
  public final static String POLICY_Deny = "deny";

  /**
   * DY is the allowed value getMappingInfo's query filters on.
   */
  public final static String POLICY_Allow_Code = "AW";
  public final static String POLICY_Deny_Code = "DY";

  // Key String for CydetorSessionObject
  public final static String WSO_User = "User";
  public final static String WSO_Auth = "SSOAuth";
  /**
   * User and SSOAuth are sent by createCydetor and read back by getCydetorUser; POLICYUSER and
   * POLICY go with policy requests, and AUTHTOKEN carries the SSO token in addAgent and
   * getCydetor.
   */
  public final static String WSO_Policy_User = "POLICYUSER";
  public final static String WSO_Policy = "POLICY";
  public final static String WSO_AuthToken = "AUTHTOKEN";

  // 정책 항목 추가용 키
  public final static String PCO_TOBE_IP = "SETTING_IP" ;
  /**
   * Keys set by addPolicyAL: SETTING_IP takes the new IP, CURRENT_IP the old one, REMARK the
   * comment, and ADOPTNOW the string "TRUE" or "FALSE".
   */
  public final static String PCO_ASIS_IP = "CURRENT_IP" ;
  public final static String PCO_COMMENT = "REMARK" ;
  public final static String PCO_REALTIME_LOADING = "ADOPTNOW" ;

  // Key String for MapObject
  public final static String MTO_User_ID = "userid";
  public final static String MTO_Division_Code = "divCode";
  public final static String MTO_Acess_IP = "accessIP";
  public final static String MTO_IDIP_Mapping = "mapping";
  public final static String MTO_EAM_Code = "eamCode";


  // 날짜 기준으로 데이터를 측정할 수 있는 항목
  public final static String MNO_DupLogin_Count = "DUPLOG_CNT" ;
  public final static String MNO_Cydetor_Create_Count = "CREATE_CNT" ;
  public final static String MNO_Cydetor_Expire_Count = "EXPIRE_CNT" ;
  public final static String MNO_Policy_Carryout_Count = "PLCARR_CNT" ;


  public final static String GetBy_ID = "UserID";

  public final static String JDBC_URL = "JDBC_URL";
  /**
   * Property names the API constructor reads from the agent; "enable" is read as a literal in
   * enableAgent and is not defined here.
   */
  public final static String APP_CODE = "appCode";
  public final static String SERVICE_URL = "serviceURL";

  /**
   * COMMAND holds the requested operation and, in getCydetor, also the outcome the reply reports.
   */
  public final static String CMD = "COMMAND";
  public final static String CODE = "CODE";
  /**
   * API compares CODE_SUCCESS constant-first, so a reply with no CODE counts as unsuccessful.
   */
  public final static String CODE_SUCCESS = "00";
  public final static String CODE_FAIL = "90";

  //---------------------------------------------------------------------------//
  // S T A T U S
  // 서버에서 받을 수 있는 예외 및 스테이터스 정보
  //---------------------------------------------------------------------------//
  public final static String STATUS_NO_APPCODE = "NO_APPCODE";
  public final static String STATUS_NO_CMD = "NO_COMMAND";

  //-- 에이전트에 해당 사용자 정보가 있을 때
  public final static String STATUS_AGENT_SESSION_FOUND = "AGENT_SESSION_FOUND";
  /**
   * STATUS_AGENT_SESSION_FOUND, just above, is the one status getCydetor both tests in a reply and
   * returns itself on a local hit; other reply COMMAND values reach its caller unchanged.
   */
  public final static String STATUS_DESTORY_SWESSION = "SERVER_SESSION_DESTROY" ;
  public final static String STATUS_AGENT_SESSION_NOT_FOUND = "NO_AGENT_SESSION";
  public final static String STATUS_SERVER_SESSION_NOT_EXIST = "SERVER_SESSION_NOT_EXIST";
  public final static String STATUS_AGENT_SESSION_NOT_EXIST  = "AGENT_SESSION_NOT_EXIST";
  public final static String STATUS_SERVER_SESSION_MULTIPLE_FOUND  = "SERVER_SESSION_MULTI";
  
  //에이전트에 토큰의 사용자 정보가 없을 때 
  public final static String STATUS_AUTH_TOKEN_INVALID = "AUTH_TOKEN_INVALID";

  //---------------------------------------------------------------------------//
  // Assign Commands
  //---------------------------------------------------------------------------//

  public final static String CMD_CREATE_SWESSION = "CREATE_SERVER_SESSION";
  public final static String CMD_REMOVE_SWESSION = "REMOVE_SERVER_SESSION";
  /**
   * Used by both hasServerSession and getCydetorUser. One reads COUNT from the reply, the other
   * reads User and SSOAuth.
   */
  public final static String CMD_BROWSE_SWESSION = "BROWSE_SERVER_SESSION";
  public final static String CMD_ADD_AWESSION = "ADD_AGENT_SESSION";
  public final static String CMD_REMOVE_AWESSION = "REMOVE_AGENT_SESSION";
  public final static String CMD_BROWSE_AWESSION = "BROWSE_AGENT_SESSION";
  /**
   * Arrives as a reply COMMAND in getCydetor rather than being sent.
   */
  public final static String CMD_MAKE_DUMMY = "MAKE_DUP_SESSION";
  public final static String CMD_CARRYOUT_POLICY = "CARRYOUT_POLICY";
  public final static String CMD_CARRYOUT_POLICY_ALL = "CARRYOUT_POLICY_ALL";
  public final static String CMD_ADD_POLICY_ITEM = "ADD_POLICY_ITEM";

  //---------------------------------------------------------------------------//
  // Assign Exceptional Cases..
  //---------------------------------------------------------------------------//

  // 예외 케이스
  public final static String ERR_EXCEPTION = "ERROR_EXCEPTION";
  /**
   * getCydetor returns these as its result: the null-pointer code for a NullPointerException and
   * the general one for any other exception.
   */
  public final static String ERR_NULL_POINTER_EXCEPTION = "ERROR_NULL_POINTER_EXCEPTION";
  
}
