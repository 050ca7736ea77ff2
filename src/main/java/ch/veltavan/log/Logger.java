package ch.veltavan.log;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Logger that writes through java.util.logging. Messages take {@link MessageFormat} placeholders
 * such as <code>{0}</code>; a message without arguments is written as it stands.
 */
public final class Logger
{
  private final java.util.logging.Logger logger;

  private Logger(String name)
  {
    this.logger = java.util.logging.Logger.getLogger(name);
  }

  /**
   * @param type a class of the package to log for
   * @return a logger named after the package of the given class
   */
  public static Logger getPackageLogger(Class<?> type)
  {
    return new Logger(type.getPackageName());
  }

  /**
   * @param type the class to log for
   * @return a logger named after the given class
   */
  public static Logger getClassLogger(Class<?> type)
  {
    return new Logger(type.getName());
  }

  /**
   * Logs a debug message.
   * @param message the message with placeholders
   * @param arguments the values of the placeholders
   */
  public void debug(String message, Object... arguments)
  {
    log(Level.FINE, message, null, arguments);
  }

  /**
   * Logs a debug message with its cause.
   * @param message the message with placeholders
   * @param ex the cause
   * @param arguments the values of the placeholders
   */
  public void debug(String message, Throwable ex, Object... arguments)
  {
    log(Level.FINE, message, ex, arguments);
  }

  /**
   * Logs a warning.
   * @param message the message with placeholders
   * @param arguments the values of the placeholders
   */
  public void warn(String message, Object... arguments)
  {
    log(Level.WARNING, message, null, arguments);
  }

  /**
   * Logs an error with its cause.
   * @param message the message with placeholders
   * @param ex the cause
   * @param arguments the values of the placeholders
   */
  public void error(String message, Throwable ex, Object... arguments)
  {
    log(Level.SEVERE, message, ex, arguments);
  }

  private void log(Level level, String message, Throwable ex, Object[] arguments)
  {
    if (logger.isLoggable(level))
    {
      String text = arguments.length == 0 ? message : MessageFormat.format(message, arguments);
      logger.log(level, text, ex);
    }
  }
}
