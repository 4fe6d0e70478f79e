/*
 * Session binding listener that ties an HTTP session to a CydetorAgent session whose key is
 * agentAppCode, an underscore and the HTTP session id. valueBound only logs whether such an agent
 * session exists, and only when console output is on. valueUnbound looks the agent session up; in
 * state 10 it sends a remove command to the service URL from the agent's properties and logs the
 * reply's code and command. For any agent session it finds, it then expires that session locally.
 * agentAppCode and the console flag are static, so the last constructor call and setConsole apply
 * to every instance.
 */
package com.cydetor;

import com.wow.cydetor.agent.CydetorAgent;
import com.wow.cydetor.agent.CydetorAgentMessage;
import com.wow.cydetor.agent.CydetorAgentSession;
import com.wow.cydetor.session.ISessionMessage;

import java.io.Serializable;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * @desr Session Object binding or unbinding event 발생시 이 객체를 이용할 것.
 */
public class sessionBinding
  implements HttpSessionBindingListener, Serializable, Const
{
  private static final long serialVersionUID = 1L;

  private static boolean consoled = false;
  private static String agentAppCode = null;

  public sessionBinding(String agentAppCode) {
    // Writes a static field, so the most recent construction sets the code used by every instance.
    sessionBinding.agentAppCode = agentAppCode;
  }

  public void valueBound(HttpSessionBindingEvent event)
  {
    HttpSession hs = event.getSession();

    // With console output off, binding does nothing at all.
    if (consoled) {
      writeConsole("SessionListener.valueBound() : " + event.getName());
      CydetorAgent agent = CydetorAgent.getInstance();
      try {
        CydetorAgentSession tAgent = 
          agent.get(agentAppCode + "_" + hs.getId());
        if (tAgent == null)
          writeConsole("\tSessionListener.valueBound() : No Agent Session [" + agentAppCode + "_" + 
            hs.getId() + "]");
        else {
          writeConsole("\tSessionListener.valueBound() : Binding Cydetor Agent Session [" + agentAppCode + "_" + 
            hs.getId() + "]");
        }
      }
      catch (NullPointerException ne) {
        // A NullPointerException during the lookup is logged as a missing agent session.
        writeConsole("\tSessionListener.valueBound() : No Agent Session [" + agentAppCode + "_" + 
          hs.getId() + "]");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void valueUnbound(HttpSessionBindingEvent event) {
    HttpSession hs = event.getSession();

    // Printed always, unlike writeConsole output.
    System.out.println("SessionListener.valueUnbound() : " + event.getName());
    CydetorAgent agent = CydetorAgent.getInstance();

    String serviceURL = agent.getProperty(SERVICE_URL);

    try
    {
      CydetorAgentSession tAgent = 
        agent.get(agentAppCode + "_" + hs.getId());

      if (tAgent != null)
      {
        // Message code 3 carries the found agent session.
        ISessionMessage req_msg = 
          new CydetorAgentMessage(3, 
          tAgent);

        int state = tAgent.getState();

        // Only state 10 leads to a server request; any other state is removed locally without one.
        if (state == 10) {
          req_msg.getSession().setAttribute(CMD, 
            CMD_REMOVE_AWESSION);
          ISessionMessage res_msg = 
            agent.send(serviceURL, req_msg);

          String code = 
            (String)res_msg.getSession().getAttribute(CODE);
          String command = 
            (String)res_msg.getSession().getAttribute(CMD);
          writeConsole( 
            "\tSessionListener.valueUnbound() : Valid Session Remove requst to Server [" + code + "][" + command + 
            "]");
        } else {
          writeConsole("\tSessionListener.valueUnbound() : Dummy Session remove.");
        }
        // Runs in both branches above, so the local agent session is expired whether or not the
        // server was asked.
        agent.expire(agentAppCode + "_" + hs.getId(), false);
        writeConsole("\tSessionListener.valueUnbound() : Remove Cydetor Agent Session   : " + hs.getId());
      }
    } catch (NullPointerException ne) {
      // A NullPointerException here, for example from a reply without a session, is logged as a
      // missing agent session.
      writeConsole("\tSessionListener.valueUnbound() : No Agent Session [" + 
        agentAppCode + "_" + hs.getId() + "]");
    }
    catch (Exception e) {
      writeConsole("\t" + e.getMessage());
      e.printStackTrace();
    }
  }
  private static void writeConsole(Object args) {
    if (consoled)
      System.out.println(args);
  }

  public static void setConsole(String p)
  {
    // Only the exact string "on" turns output on; null or any other value turns it off.
    if ("on".equals(p))
      consoled = true;
    else
      consoled = false;
  }
}
